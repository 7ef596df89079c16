package com.onesignal.notifications;

/**
 * Stand-in for OneSignal's click event: the notification that was opened.
 */
public final class INotificationClickEvent {
    private final Notification notification;

    INotificationClickEvent(String templateId, String title) {
        this.notification = new Notification(templateId, title);
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Holds only a template id and title, unlike OneSignal's fuller notification.
     */
    public static final class Notification {
        private final String templateId;
        private final String title;

        Notification(String templateId, String title) {
            this.templateId = templateId;
            this.title = title;
        }

        public String getTemplateId() {
            return templateId;
        }

        public String getTitle() {
            return title;
        }
    }
}
