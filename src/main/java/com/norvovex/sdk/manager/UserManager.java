/*
 * Keeps the known accounts, the guest subset of their ids and the current user id in memory, and
 * persists all three in shared preferences as JSON strings. load must run first: it stores the
 * context that save needs and replaces the in-memory state with whatever was saved; SdkManager
 * calls it after a successful init. addUser and saveUser are the write paths. Each makes the given
 * user current, upserts it into the list and commits all three keys.
 */
package com.norvovex.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.utils.JsonUtil;
import com.norvovex.sdk.utils.SPUtil;

import app.support.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class UserManager {
    private static volatile UserManager instance;
    private String currentUserId;
    /**
     * Kept unique by userId through updateUser.
     */
    private ArrayList<UserInfo> userList;
    private ArrayList<String> guestList;
    private Context context;

    /**
     * Duplicate ids are ignored, so each guest id appears at most once.
     */
    private void addGuest(String userId) {
        if (!this.guestList.contains(userId)) {
            this.guestList.add(userId);
        }
    }

    /**
     * All fields are filled before the object is assigned to instance, so no thread sees null
     * lists or a null current id.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    UserManager manager = new UserManager();
                    manager.currentUserId = "";
                    manager.userList = new ArrayList<>();
                    manager.guestList = new ArrayList<>();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public UserInfo getCurrentUser() {
        // Returns null when no current id is set or the id is not in the user list.
        return getUserById(this.currentUserId);
    }

    public int getGuestCount() {
        return this.guestList.size();
    }

    public ArrayList<UserInfo> getUserList() {
        return this.userList;
    }

    private void updateUser(UserInfo info) {
        // Replaces every entry with a matching id, or appends the user if none matches. For
        // example, saving id "7" over list [3, 7] overwrites the second entry, while saving "9"
        // appends it.
        boolean exist = false;
        for (int i = 0; i < this.userList.size(); i++) {
            if (info.getUserId().equals(this.userList.get(i).getUserId())) {
                this.userList.set(i, info);
                exist = true;
            }
        }
        if (!exist) {
            this.userList.add(info);
        }
    }

    private void removeGuest(String userId) {
        if (this.guestList.contains(userId)) {
            this.guestList.remove(userId);
        }
    }

    public UserInfo getUserById(String userId) {
        // Returns null for an empty list or an empty or null id without scanning.
        if (this.userList.size() <= 0 || TextUtils.isEmpty(userId)) {
            return null;
        }
        Iterator<UserInfo> it = this.userList.iterator();
        while (it.hasNext()) {
            UserInfo info = it.next();
            if (userId.equals(info.getUserId())) {
                return info;
            }
        }
        return null;
    }

    public boolean isGuest(String userId) {
        return this.guestList.contains(userId);
    }

    public void setCurrentUserId(String id) {
        this.currentUserId = id;
    }

    public String getCurrentUserId() {
        return this.currentUserId;
    }

    /**
     * The context comes only from load, so calling this before load passes a null context to
     * SPUtil.
     */
    public void saveUser(UserInfo user) {
        setCurrentUserId(user.getUserId());
        updateUser(user);
        save();
    }

    public UserInfo getUser(int index) {
        if (index >= 0 && index < this.userList.size()) {
            return this.userList.get(index);
        }
        return null;
    }

    /**
     * Each key is read independently. A missing or empty value leaves the current in-memory
     * default in place, and a present value replaces it completely.
     */
    public void load(Context context) {
        this.context = context;
        String userId = SPUtil.getString(context, "hf_curuser", "");
        if (!StringUtils.isEmpty(userId)) {
            setCurrentUserId(userId);
        }
        String guestData = SPUtil.getString(context, "hf_guestuserlist", "");
        if (!StringUtils.isEmpty(guestData)) {
            this.guestList = new Gson().fromJson(guestData, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        String userData = SPUtil.getString(context, "hf_userlist", "");
        if (!StringUtils.isEmpty(userData)) {
            this.userList = new Gson().fromJson(userData, new TypeToken<ArrayList<UserInfo>>() {
            }.getType());
        }
    }

    public void addUser(UserInfo userInfo, boolean guest) {
        // A guest save adds the id to the guest list. A non-guest save of a former guest removes
        // it, so the same id is never left in both states.
        if (guest) {
            addGuest(userInfo.getUserId());
        } else if (isGuest(userInfo.getUserId())) {
            removeGuest(userInfo.getUserId());
        }
        saveUser(userInfo);
    }

    private UserManager() {
    }

    /**
     * Empty lists are written as "", which load treats as absent. The current id is only written
     * when it is non-empty, so clearing it in memory leaves the old stored id. commit writes
     * synchronously on the calling thread.
     */
    private void save() {
        SharedPreferences.Editor editor = SPUtil.getPreferenceEdit(this.context);
        if (!StringUtils.isEmpty(this.currentUserId)) {
            editor.putString("hf_curuser", this.currentUserId);
        }
        if (this.userList.size() > 0) {
            editor.putString("hf_userlist", JsonUtil.toJson(this.userList));
        } else {
            editor.putString("hf_userlist", "");
        }
        if (this.guestList.size() > 0) {
            editor.putString("hf_guestuserlist", JsonUtil.toJson(this.guestList));
        } else {
            editor.putString("hf_guestuserlist", "");
        }
        editor.commit();
    }
}
