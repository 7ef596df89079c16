package push;

/**
 * A push service as the SDK drives it: the user it is logged in as, tags, opt-in state and the
 * push id.
 */
public interface PushModel {
    void login(String loginId);

    void switchUser(String loginId);

    void addTag(String key, String value);

    void removeTag(String key);

    void optIn();

    void optOut();

    void syncPushIfEnabled();

    String getPushId();

    boolean hasPermission();

    boolean isOptedIn();

    void detach();
}
