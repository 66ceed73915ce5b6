package com.obvanix.sdk.channel.platform.tools.ShareUtils.bean;

import com.obvanix.pd.adapter.ChoiceItem;

/**
 * One platform of the share chooser: the PD chooser entry under its channel names (photo = icon id,
 * name = string id).
 */
public class ShareItem extends ChoiceItem {

    public int getPhoto() {
        return getIconRes();
    }

    public void setPhoto(int photo) {
        setIconRes(photo);
    }

    public void setName(int name) {
        setNameRes(name);
    }
}
