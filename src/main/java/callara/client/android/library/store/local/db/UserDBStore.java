/*
 * Caches user records per account in a local SQLite table, looked up by uid. Each row stores
 * nickname, note and relation as columns alongside two JSON strings: one built from a UserBean and
 * one from a UserInfoBean. The update paths find a row by uid and write a new value into the
 * columns and into both JSON copies, creating an empty UserInfoBean or inner user when the stored
 * one is missing. getUserToDB and getUserInfoToDB look rows up by row key (_id), not by uid. Only
 * getUserDao is synchronized.
 */
package callara.client.android.library.store.local.db;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.UserModel;
import callara.client.android.library.db.dao.UserModelDao;
import callara.client.android.library.http.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class UserDBStore {
    /**
     * Account whose uuid selects the database for each DAO lookup.
     */
    private Account mAccount;

    public UserDBStore(Account account) {
        mAccount = account;
    }

    public boolean updateUserNoteNameToDB(long uid, String note) {
        boolean success = false;
        // A negative uid returns false without touching the database. A uid with no row also
        // returns false.
        if (uid >= 0L) {
            try {
                UserModelDao userModelDao = getUserDao();
                UserModel userModel = userModelDao.queryBuilder().where(UserModelDao.Properties.Uid.eq(uid)).limit(1)
                        .build().unique();
                if (userModel != null) {
                    // The note column is written, and the bean copies are adjusted and written
                    // back as well.
                    userModel.setNote(note);
                    UserBean userBean = userModel.getUserBean();
                    // When no UserBean can be read, the user string is left as stored. The
                    // userinfo copy is always written, built from scratch if absent, so it carries
                    // the new note either way.
                    if (userBean != null) {
                        userBean.note = note;
                        userModel.setUser(userBean.toJsonString());
                    }
                    UserInfoBean userInfoBean = userModel.getUserInfoBean();
                    if (userInfoBean == null) {
                        userInfoBean = new UserInfoBean();
                    }
                    if (userInfoBean.user == null) {
                        userInfoBean.user = new UserBean();
                    }
                    userInfoBean.user.note = note;
                    userModel.setUserinfo(userInfoBean.toJsonString());
                    getUserDao().update(userModel);
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    public boolean updateUserRelationToDB(long uid, int relation) {
        boolean success = false;
        if (uid >= 0L) {
            try {
                UserModelDao userModelDao = getUserDao();
                UserModel userModel = userModelDao.queryBuilder().where(UserModelDao.Properties.Uid.eq(uid)).limit(1)
                        .build().unique();
                if (userModel != null) {
                    // Same pattern as updateUserNoteNameToDB, applied to the relation value in the
                    // column and in both bean copies.
                    userModel.setRelation(relation);
                    UserBean userBean = userModel.getUserBean();
                    if (userBean != null) {
                        userBean.relation = relation;
                        userModel.setUser(userBean.toJsonString());
                    }
                    UserInfoBean userInfoBean = userModel.getUserInfoBean();
                    if (userInfoBean == null) {
                        userInfoBean = new UserInfoBean();
                    }
                    if (userInfoBean.user == null) {
                        userInfoBean.user = new UserBean();
                    }
                    userInfoBean.user.relation = relation;
                    userModel.setUserinfo(userInfoBean.toJsonString());
                    getUserDao().update(userModel);
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * 存储用户
     *
     * @param user
     */
    public long saveUserToDB(UserBean user) {
        long id = -1;
        if (user == null) {
            return -1;
        }
        try {
            UserModelDao userModelDao = getUserDao();
            // Upsert by uid: an existing row is updated and its existing _id returned; otherwise a
            // new row is inserted and its new key returned. The result is -1 for a null user or on
            // error.
            UserModel userModel =
                    userModelDao.queryBuilder().where(UserModelDao.Properties.Uid.eq(user.uid)).limit(1).build()
                            .unique();
            if (userModel != null) {
                userModel.setNickName(user.nickName);
                userModel.setNote(user.note);
                userModel.setUser(user.toJsonString());
                userModel.setRelation(user.relation);
                // Only nickname, note, icon and relation are copied into the stored UserInfoBean.
                // Its other fields keep what was stored before.
                UserInfoBean userInfoBean = userModel.getUserInfoBean();
                if (userInfoBean == null) {
                    userInfoBean = new UserInfoBean();
                }
                if (userInfoBean.user == null) {
                    userInfoBean.user = new UserBean();
                }
                userInfoBean.user.nickName = user.nickName;
                userInfoBean.user.note = user.note;
                userInfoBean.user.setIcon(user.getIcon());
                userInfoBean.user.relation = user.relation;
                userModel.setUserinfo(userInfoBean.toJsonString());
                getUserDao().update(userModel);
                id = userModel.get_id();
            } else {
                userModel = new UserModel();
                userModel.setUid(user.uid);
                userModel.setNickName(user.nickName);
                userModel.setNote(user.note);
                userModel.setUser(user.toJsonString());
                userModel.setRelation(user.relation);

                UserInfoBean userInfoBean = userModel.getUserInfoBean();
                if (userInfoBean == null) {
                    userInfoBean = new UserInfoBean();
                }
                if (userInfoBean.user == null) {
                    userInfoBean.user = new UserBean();
                }
                userInfoBean.user.nickName = user.nickName;
                userInfoBean.user.note = user.note;
                userInfoBean.user.setIcon(user.getIcon());
                userInfoBean.user.relation = user.relation;

                id = userModelDao.insert(userModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 更新用户数据
     *
     * @param user
     */
    public boolean updateUserToDB(UserBean user) {
        boolean success = false;
        if (user != null) {
            try {
                UserModelDao userModelDao = getUserDao();
                // Matches by uid and merges the same four fields into the stored UserInfoBean as
                // the update branch of saveUserToDB. Returns false when an exception is raised.
                UserModel userModel =
                        userModelDao.queryBuilder().where(UserModelDao.Properties.Uid.eq(user.uid)).limit(1).build()
                                .unique();
                if (userModel != null) {
                    userModel.setNickName(user.nickName);
                    userModel.setNote(user.note);
                    userModel.setUser(user.toJsonString());
                    userModel.setRelation(user.relation);
                    UserInfoBean userInfoBean = userModel.getUserInfoBean();
                    if (userInfoBean == null) {
                        userInfoBean = new UserInfoBean();
                    }
                    if (userInfoBean.user == null) {
                        userInfoBean.user = new UserBean();
                    }
                    userInfoBean.user.nickName = user.nickName;
                    userInfoBean.user.note = user.note;
                    userInfoBean.user.setIcon(user.getIcon());
                    userInfoBean.user.relation = user.relation;
                    userModel.setUserinfo(userInfoBean.toJsonString());
                }
                userModelDao.update(userModel);
                success = true;
            } catch (Exception e) {
            }
        }
        return success;
    }

    /**
     * 存储用户详细信息
     *
     * @param userInfo
     */
    public long saveUserInfoToDB(UserInfoBean userInfo) {
        long id = -1;
        // Needs both the info and its inner user, because the inner user's uid selects the row.
        if (userInfo == null || userInfo.user == null) {
            return -1;
        }
        try {
            UserModelDao userDao = getUserDao();
            UserModel userModel =
                    userDao.queryBuilder().where(UserModelDao.Properties.Uid.eq(userInfo.user.uid)).limit(1).build()
                            .unique();
            if (userModel != null) {
                userModel.setNickName(userInfo.user.nickName);
                userModel.setNote(userInfo.user.note);
                userModel.setRelation(userInfo.user.relation);
                userModel.setUser(userInfo.user.toJsonString());
                // Unlike saveUserToDB, the userinfo string is replaced wholesale by the given bean
                // rather than merged field by field.
                userModel.setUserinfo(userInfo.toJsonString());
                userDao.update(userModel);
                id = userModel.get_id();
            } else {
                userModel = new UserModel();
                userModel.setUid(userInfo.user.uid);
                userModel.setNickName(userInfo.user.nickName);
                userModel.setNote(userInfo.user.note);
                userModel.setRelation(userInfo.user.relation);
                userModel.setUser(userInfo.user.toJsonString());
                userModel.setUserinfo(userInfo.toJsonString());
                id = userDao.insert(userModel);
            }
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 查找指定类型用户
     *
     * @param keyword
     * @param userType 2、3、4按关系筛选，其他值不筛选
     */
    public List<UserBean> findUsersToDB(String keyword, int userType) {
        List<UserBean> localUsers = new ArrayList<>();

        UserModelDao userDao = getUserDao();
        // Every row is loaded and filtered in memory. Nothing here catches exceptions, so query
        // errors reach the caller.
        List<UserModel> allUserModels = userDao.queryBuilder().build().list();
        for (UserModel um : allUserModels) {
            boolean isUseful = false;
            // Relation filter: userType 2 accepts relations 2 or 4, 3 accepts 3 or 4, and 4
            // accepts only 4. Any other value accepts every row.
            if (userType == 2) {
                if (um.getRelation() == 2 || um.getRelation() == 4) {
                    isUseful = true;
                }
            } else if (userType == 3) {
                if (um.getRelation() == 3 || um.getRelation() == 4) {
                    isUseful = true;
                }
            } else if (userType == 4) {
                if (um.getRelation() == 4) {
                    isUseful = true;
                }
            } else {
                isUseful = true;
            }
            if (isUseful) {
                // Rows whose UserBean can't be obtained are skipped even if they would match.
                UserBean userBean = um.getUserBean();
                if (userBean != null) {
                    // A row is added at most once, on the first of nickname, note or decimal uid
                    // that contains the keyword; for example, uid 12345 matches keyword "234". An
                    // empty keyword matches every row that has a bean. keyword must be non-null,
                    // since String.contains(null) throws.
                    if (um.getNickName() != null && um.getNickName().contains(keyword)) {
                        localUsers.add(userBean);
                    } else if (um.getNote() != null && um.getNote().contains(keyword)) {
                        localUsers.add(userBean);
                    } else if (String.valueOf(um.getUid()).contains(keyword)) {
                        localUsers.add(userBean);
                    }
                }
            }
        }
        return localUsers;
    }

    /**
     * 获取本地保存的用户列表
     */
    public List<UserBean> getUsersToDB() {
        List<UserBean> localUsers = new ArrayList<>();

        UserModelDao userDao = getUserDao();
        List<UserModel> allUserModels = userDao.queryBuilder().build().list();
        // Rows without a UserBean are left out, so the list may be shorter than the table.
        if (allUserModels != null && !allUserModels.isEmpty()) {
            for (UserModel um : allUserModels) {
                UserBean userBean = um.getUserBean();
                if (userBean != null) {
                    localUsers.add(userBean);
                }
            }
        }
        return localUsers;
    }

    /**
     * 获取本地保存的指定记录的用户数据
     *
     * @param uid 记录的_id
     * @return 返回UserBean，没有返回null
     */
    public UserBean getUserToDB(long uid) {
        UserModelDao userDao = getUserDao();
        // The argument is matched against _id, the row key that the save methods return, not
        // against the user's uid. Returns null when no row has that key.
        UserModel userModel = userDao.queryBuilder().where(UserModelDao.Properties._id.eq(uid)).limit(1).build()
                .unique();
        if (userModel != null) {
            return userModel.getUserBean();
        }
        return null;
    }

    /**
     * 获取本地保存的指定记录的用户详细信息
     *
     * @param uid 记录的_id
     * @return 返回UserInfoBean，没有返回null
     */
    public UserInfoBean getUserInfoToDB(long uid) {
        UserModelDao userDao = getUserDao();
        // As in getUserToDB, the lookup is by row key; exceptions are not caught here.
        UserModel userModel = userDao.queryBuilder().where(UserModelDao.Properties._id.eq(uid)).limit(1).build()
                .unique();
        if (userModel != null) {
            return userModel.getUserInfoBean();
        }
        return null;
    }

    private synchronized UserModelDao getUserDao() {
        // Resolved on every call from the helper for this account's uuid.
        LocalSqliteHelper localHelper = LocalSqliteHelper.getInstance(mAccount.getUuid());
        return localHelper.getUserModelDao();
    }

}
