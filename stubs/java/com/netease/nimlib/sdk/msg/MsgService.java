/* Stand-in for the IM SDK and its cloud (not served): it keeps what the app tells it so that a run can see it. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class MsgService {
    private String chattingAccount;
    private SessionTypeEnum chattingType;

    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        chattingType = sessionType;
    }

    public String getChattingAccount() {
        return chattingAccount;
    }

    public SessionTypeEnum getChattingType() {
        return chattingType;
    }
}
