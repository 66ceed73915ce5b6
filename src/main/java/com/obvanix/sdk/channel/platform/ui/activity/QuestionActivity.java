package com.obvanix.sdk.channel.platform.ui.activity;

import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.QuestionWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;

/**
 * The questionnaire page, started by name from the game facade.
 */
public class QuestionActivity extends PlatformBaseWebActivity {

    @Override
    protected WebViewInterface createWebViewInterface() {
        return new QuestionWebviewBaseImpl();
    }
}
