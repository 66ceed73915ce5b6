package com.obvanix.sdk.channel.platform.tools.ShareUtils.bean;

import android.content.Context;

import com.obvanix.pd.adapter.ChoiceItem;
import com.obvanix.pd.adapter.SharePlatformAdapter;

import java.util.LinkedList;

/**
 * The channel share chooser grid: the PD share chooser adapter over the ShareItems.
 */
public class ShareAdapter extends SharePlatformAdapter {

    public ShareAdapter(LinkedList<ShareItem> list, Context context) {
        super(new LinkedList<ChoiceItem>(list), context);
    }
}
