package com.cydelor.challenge.utils;

/** State of the community screens that others read: whether a chat is open. */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    private boolean inChat;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isInChat() {
        return inChat;
    }

    public void setInChat(boolean inChat) {
        this.inChat = inChat;
    }
}
