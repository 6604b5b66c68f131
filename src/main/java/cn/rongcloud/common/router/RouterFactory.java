/*
 * Launches activities through implicit Intents whose action is a fully qualified class-name
 * string, and holds the action names, extra keys, flags and limits that callers and the launched
 * screens share. One shared instance is reached through getInstance. Each toAction overload builds
 * a fresh Intent, sets the action, optionally adds extras, task flags or a request code, and
 * starts it from the given Activity. The pick flow runs from startPickActivityForResult into
 * buildStartPickIntent, which packs the selection arguments under the key constants declared here.
 */
package cn.rongcloud.common.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rongcloud.common.application.MultiDexApp;

import java.util.ArrayList;

public class RouterFactory {
  /**
   * Evaluated once, when RouterFactory is first initialized, by prefixing the application's
   * package name to the screen path; for package a.b it yields
   * "a.b.cn.rongcloud.sealmeeting.ui.activity.main.MainActivity".
   */
  public static final String SEAL_MEETING_MAIN =
      MultiDexApp.getContext().getPackageName()
          + ".cn.rongcloud.sealmeeting.ui.activity.main.MainActivity";
  public static final String SEAL_MEETING_START =
      MultiDexApp.getContext().getPackageName()
          + ".cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingActivity";
  public static final String USER_DETAIL = "cn.rongcloud.contact.UserDetailActivity";
  public static final String RCE_MAIN = "cn.rongcloud.rce.kit.ui.MainActivity";
  public static final String RCE_LOGIN = "cn.rongcloud.rce.kit.ui.login.LoginActivity";
  public static String USER_ID = "USER_ID";

  public static final String PIN_RECEIVER_LIST = "cn.rongcloud.rce.kit.ui.pin.PinReceiverListActivity";
  public static final String PIN_ADD_MEMBER_SELECT = "cn.rongcloud.rce.kit.ui.pin.PinAddMemberSelectActivity";

  public static final String RECEIVER_ID_LIST = "receiver_id_list";
  public static final String PIN_IS_FROM_DETAIL = "pinIsFromDetail";
  public static final int PIN_MAX_SELECT_NUMBER = 500;
  public static final int PIN_CONTENT_MAX_CHARACTER_COUNT = 5001;
  public static final int INTENT_FLAG_FOR_PIN_RECEIVER_LIST = 0x01;


  /**
   * Request code for startActivityForResult; the result comes back to the caller's
   * onActivityResult tagged with this value.
   */
  public static final int REQUEST_SELECT_RECEIPT = 101;

    /**
     * Extra keys under which buildStartPickIntent stores the pick arguments; the receiving screen
     * must read them back with these same keys.
     */
    public static final String INITIAL_CHECKED_IDS = "initialCheckedIds";
    public static final String UN_CHECKABLE_IDS = "uncheckableIds";
    public static final String PICKED_IDS = "pickedIds";
    public static final String SELECTED_CONTACTS = "selectedContacts";
    public static final String LIMIT = "limit";
    public static final String SELF_CHECK_FLAG = "selfCheckFlag";
    public static final String FROM = "from";

    /**
     * @see #SELF_CHECK_FLAG
     * 当前用户自身是否可以选择选项
     * 选项：
     * 0.不可以选择(也不包含于结果中)
     * 1.不可以选择(但包含于结果中)
     * 2.可选择
     */
    public static final int FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE = 0;
    public static final int FLAG_SELF_UNCHECKABLE_BUT_INCLUDE = 1;
    public static final int FLAG_SELF_CHECKABLE = 2;
  public static String RE_LOGIN = "reLogin";

  public static final int TAB_PIN_INDEX = 1;
  public static final String INITIAL_TAB_INDEX = "initialTabIndex";


  /**
   * Holder idiom: the nested class, and with it the instance, is created only on the first
   * getInstance call, and JVM class initialization makes that creation happen once even across
   * threads.
   */
  private static class RouterFactoryHelper {
    private static final RouterFactory instance = new RouterFactory();
  }

  private RouterFactory() {
  }

  public static RouterFactory getInstance() {
    return RouterFactoryHelper.instance;
  }

  /**
   * The target is resolved by action alone, so a matching intent filter must exist; with none,
   * startActivity throws ActivityNotFoundException.
   */
  public void toAction(Activity context, String action) {
    Intent intent = new Intent();
    intent.setAction(action);
    context.startActivity(intent);
  }

  /**
   * 获取当前包名作为路由前缀
   *
   * @param context 当前Context
   * @return 路由前缀
   */
  public String getActionPrefix(Context context) {
    // A null context gives an empty prefix; otherwise the result is the package name plus a colon,
    // so package a.b gives "a.b:".
    if (context == null) {
      return "";
    }
    return context.getPackageName() + ":";
  }

  public void toAction(Activity context, String action, Bundle bundle) {
    Intent intent = new Intent();
    intent.setAction(action);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }

  public void toAction(Activity context, String action, Bundle bundle, int requestCode) {
    Intent intent = new Intent();
    intent.setAction(action);
    intent.putExtras(bundle);
    // The launched screen's result returns to context.onActivityResult with this requestCode.
    context.startActivityForResult(intent, requestCode);

  }

  public void toAction(Activity context, String action, boolean isLogin, Bundle bundle) {
    Intent intent = new Intent();
    intent.setAction(action);
    // For login, NEW_TASK with CLEAR_TASK finishes the activities already in the task and makes
    // the target its new root, so Back does not return to earlier screens.
    if (isLogin) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    intent.putExtras(bundle);
    context.startActivity(intent);
  }

  /**
   * clazzName is used as the Intent action, not as a component class; the picked result arrives in
   * the caller's onActivityResult under requestCode.
   */
  public void startPickActivityForResult(Activity context, String clazzName, int requestCode,
                                         ArrayList<String> initialCheckedIds, ArrayList<String> uncheckableIds,
                                         int limit, int selfCheckFlag, int from) {
    context.startActivityForResult(buildStartPickIntent(
            clazzName, initialCheckedIds, uncheckableIds, limit, selfCheckFlag, from), requestCode);
  }

  /**
   * Each argument goes under its matching key constant; selfCheckFlag is expected to be one of the
   * FLAG_SELF_* values, while limit and from are stored as given, without range checks.
   */
  private Intent buildStartPickIntent(String action,
                                      ArrayList<String> initialCheckedIds,
                                      ArrayList<String> uncheckableIds,
                                      int limit,
                                      int selfCheckFlag, int from) {
    Intent intent = new Intent();
    intent.setAction(action);
    intent.putExtra(INITIAL_CHECKED_IDS, initialCheckedIds);
    intent.putExtra(UN_CHECKABLE_IDS, uncheckableIds);
    intent.putExtra(LIMIT, limit);
    intent.putExtra(SELF_CHECK_FLAG, selfCheckFlag);
    intent.putExtra(FROM, from);
    return intent;
  }
}
