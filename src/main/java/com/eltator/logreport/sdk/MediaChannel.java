/*
 * Forwards game lifecycle events to the GDTAction ad-tracking SDK, mostly after the backend has
 * confirmed them. initLogReport stores the channel that ChannelReaderUtil reads, and
 * onCreateReport then runs initGDT, which reads the ad app id and secret from the SDK params and
 * sets the two init flags. The install, login, retention and payment reports each post an action
 * name to the SDK_UP_DATA endpoint through postEltaTor. For most actions only the callback's
 * onNext logs the matching GDTAction event; install is the exception and also logs START_APP on
 * error. The adAppId and uname fields carry values from earlier calls into later posts.
 */
package com.eltator.logreport.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.PrivateController;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.logreport.impl.AbstractReporter;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GDTReporter : 接入广点通
 */
public final class MediaChannel extends AbstractReporter {
    private Context context;
    /**
     * Sent as ad_id on every post made by either postEltaTor overload.
     */
    private final String AD_ID_VALUE = "1";
    /**
     * Besides being an action name, this string is also the preference key and the stored value
     * that mark a confirmed install.
     */
    private final String INSTALL_ACTION = "install";
    private final String REGISTER_ACTION = "game_reg";
    private final String RETAINED_ACTION = "retained";
    /**
     * The four payment action names below are all posted on each successful payment, one request
     * per name.
     */
    private final String GDTREPAYNUMS_ACTION = "gdtRegPayNums";
    private final String GDTREGPAYMON_ACTION = "getRegPayMon";
    private final String GDTREGPAYDY_ACTION = "getRegPayDay";
    private final String GDTREPAYNUMSDAY_ACTION = "getRegPayNumsDay";

    /**
     * Becomes true in initGDT when the id and secret pass its checks and is never reset. Every
     * reporting method except onResumeReport and submitExtendData returns early while it is false.
     */
    private boolean IS_GDT_SET = false;
    /**
     * Set right after GDTAction.init returns, so it differs from IS_GDT_SET only if that call
     * throws; onResumeReport checks this flag.
     */
    private boolean isGDTInit = false;
    String adAppId;
    /**
     * The last user name seen by onLoginResult or onRetainedReport. The payment posts send it as
     * uname, so it is null if neither has run on this instance.
     */
    private String uname;

    @Override
    public void initLogReport(final Context context) {
        this.context = context;
        // A null channel leaves any previously stored MEDIA_SITE_ID untouched; GameParam copies
        // this value into media_site_id.
        String cid = ChannelReaderUtil.getChannel(context);

        if (cid != null) {
            SPUtils.put(context, SPUtils.MEDIA_SITE_ID, cid);
        }

        TwBaseInfo.mediaSdkVersion = "1.9.1";
        Log.e("eltator", "gdtChannel: " + cid);
    }

    /**
     * 初始化广点通
     */
    private void initGDT() {
        // These strings are lookup keys into the SDK params. Each variable is then overwritten
        // with the configured value, so postEltaTor sends null as ad_appid until initGDT has run.
        adAppId = "R0RUX1NFUl9BQ1RJT05fU0VUX0lE";
        String appSecret = "R0LUJ7LNUO7IUMKPAROnZ6ZE";
        adAppId = TWSDK.getInstance().getSDKParams().getString(adAppId);
        appSecret = TWSDK.getInstance().getSDKParams().getString(appSecret);

        Log.e("eltator", "a = " + adAppId);
        Log.e("eltator", "b = " + (TextUtils.isEmpty(appSecret) ? appSecret : "***"));

        // The id must be non-empty, and neither value may be the string "1000" or "null";
        // otherwise both flags stay false and GDTAction.init is never called.
        if (!TextUtils.isEmpty(adAppId)
                && !adAppId.equals("1000")
                && !appSecret.equals("1000")
                && !adAppId.equals("null")
                && !appSecret.equals("null")) {
            IS_GDT_SET = true;
        }
        if (IS_GDT_SET) {
            // GDTAction's channel comes from the site id that CommonFunctionUtils returns, not
            // from the channel that initLogReport stored.
            String channel = CommonFunctionUtils.getSiteId(context);
            GDTAction.init(context, adAppId, appSecret, channel);
            isGDTInit = true;
            Log.e("eltator", "GDTReporter : initLogReport");
        }

        // Installed whether or not init ran. It always reports phone-state use as allowed, and it
        // supplies the TelephonyManager device id only when READ_PHONE_STATE is granted and the
        // service exists, returning null otherwise or on any exception.
        GDTAction.setPrivateController(
                new PrivateController() {
                    @Override
                    public boolean isCanUsePhoneState() {
                        return true;
                    }

                    @Override
                    public String getDevImei() {
                        try {
                            if (PackageManager.PERMISSION_GRANTED
                                    == context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                                    android.os.Process.myPid(),
                                    android.os.Process.myUid())) {
                                TelephonyManager tm = (TelephonyManager)
                                        context.getSystemService(Context.TELEPHONY_SERVICE);
                                if (tm == null) return null;
                                return tm.getDeviceId();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
    }

    @Override
    public void onResumeReport() {
        super.onResumeReport();
        try {
            // Nothing is logged on resume until initGDT has initialised GDTAction. Exceptions from
            // the SDK are caught, so a resume callback cannot fail here.
            if (!isGDTInit) return;
            GDTAction.logAction("START_APP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateReport(final Context context, Bundle savedInstanceState) {
        // Runs before initGDT, so this interval report is sent even when the ad channel is not
        // configured.
        LogReportUtils.getDefault().onIntervalReport("1190");
        // Must run before any other report: it fills adAppId, which postEltaTor sends, and the
        // IS_GDT_SET flag that this method and the other reporters check.
        initGDT();
        //在 initGDT 中已经判断是否接入该渠道
        if (!IS_GDT_SET) return;
        // The install marker is written only in onNext, so a failed post leaves it empty and the
        // install is posted again on the next create. While it is empty, the device params string
        // goes out as ext.
        String install = (String) SPUtils.get(context, INSTALL_ACTION, "");
        if (install == null || install.equals("")) {
            String uuid = Util.getDeviceParams(context);
            postEltaTor(INSTALL_ACTION, uuid, new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData baseData) {
                    SPUtils.put(context, INSTALL_ACTION, INSTALL_ACTION);
                    JSONObject actionParam = new JSONObject();
                    try {
                        actionParam.put("audience_type", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GDTAction.logAction("START_APP", actionParam);
                    Log.i("eltator", "GDTReporter: GDT INSTALL_ACTION 激活上报日记 : " + actionParam.toString() + ", msg" + baseData.getMsg());
                }

                @Override
                protected void onError(int ret, String msg) {
                    //GDTAction 是广点通记录用户行为的api
                    GDTAction.logAction("START_APP");
                }
            });
        } else {
            // Once an install has been confirmed, later creates only log a plain START_APP without
            // posting.
            Log.i("eltator", "GDTReporter: TW媒体 启动日记");
            GDTAction.logAction("START_APP");
        }
    }

    /**
     * 游戏注册事件上报
     *
     * @param userName 用户名
     * @param uid      用户id
     */
    @Override
    public void onLoginResult(final String userName, final String uid) {
        super.onLoginResult(userName, uid);
        if (!IS_GDT_SET) return;
        Log.i("eltator", "GDTReporter: onRegisterReport");
        // time stays 0 if formatting or parsing fails; onNext then logs REGISTER with an empty
        // parameter object.
        Long time = 0L;
        try {
            // The pattern yields 14 digits, which fit easily in a Long, so the timestamp travels
            // as a number rather than a string.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String timeStr = dateFormat.format(date);
            time = Long.valueOf(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.uname = userName;
        Log.i("eltator", "GDTReporter: onRegisterReport time " + time + ", uname: " + userName + ",userID: " + uid);
        // Copied into a final local because the anonymous callback can only capture final or
        // effectively final variables.
        final Long finalTime = time;
        // Every login is posted as the register action. REGISTER is logged only when the reply
        // reaches onNext, while onError just writes a local log line.
        postEltaTor(REGISTER_ACTION, userName, new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData baseData) {
                JSONObject actionParam = new JSONObject();
                if (!finalTime.equals(0L)) {
                    try {
                        actionParam.put("registeration_time", finalTime);
                        actionParam.put("uname", userName);
                        actionParam.put("userID", uid);
                        actionParam.put("method", "default");
                        actionParam.put("is_success", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                GDTAction.logAction("REGISTER", actionParam);


                Log.i("eltator", "GDTReporter: GDT REGISTER 注册成功 日记 : " + actionParam.toString() + ", msg:" + baseData.getMsg());
            }

            @Override
            protected void onError(int ret, String msg) {
                Log.i("eltator", "GDTReporter: TW媒体 注册 不上报: " + msg);
            }
        });
        // Called after execute returns, independent of which callback fires for the post above.
        ActionUtils.onLogin("LOGIN", true);
    }


    /**
     * 次留上报
     *
     * @param userName uname value
     * @param uid      userid value
     */
    @Override
    public void onRetainedReport(String userName, String uid) {
        if (!IS_GDT_SET) return;
        // Storing the name here lets later payment posts send it as uname even if no login report
        // ran in this instance.
        this.uname = userName;
        Log.i("eltator", "GDTReporter: TW媒体 次留 uname : " + userName);
        postEltaTor(RETAINED_ACTION, userName, new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData baseData) {
                JSONObject actionParam = new JSONObject();
                try {
                    // The retention event is a START_APP carrying length_of_stay 1, while the
                    // launch paths send either no parameters or audience_type.
                    actionParam.put("length_of_stay", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GDTAction.logAction("START_APP", actionParam);
                Log.i("eltator", "GDTReporter: GDT START_APP 留存上报日记 : " + actionParam.toString() + ", msg:" + baseData.getMsg());
            }

            @Override
            protected void onError(int i, String s) {
                Log.i("eltator", "GDTReporter: TW媒体 次留 不上报 : " + s);
            }
        });

    }

    /**
     * 支付信息上报
     *
     * @param mPayParams payParams
     * @param payChannel payChannel
     */
    @Override
    public void onPayReport(final TWPayParams mPayParams, final String payChannel, boolean is_success) {

        // Failed payments and an unconfigured channel send nothing. A success fires four
        // independent posts, each of which logs its own GDTAction event only from its own onNext.
        if (!is_success) return;
        if (!IS_GDT_SET) return;

        Log.i("eltator", "GDTReporter onPayReport TW媒体 ========== 金额：" + mPayParams.getPrice());
            // Posts the order id as ext along with uname and the client price. A money field in
            // the reply replaces that price when it parses.
            postEltaTor(GDTREGPAYMON_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<TWGDT>(TWGDT.class) {
                @Override
                protected void onNext(TWGDT twgdt) {
                    float price = mPayParams.getPrice();
                    TWGDT.Data data = twgdt.getData();
                    if (data != null) {
                        if (!TextUtils.isEmpty(data.getMoney())) {
                            try {
                                // The server amount overrides the client price; when it is empty
                                // or throws NumberFormatException, the client price stays.
                                price = Float.valueOf(data.getMoney());

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    JSONObject actionParam = new JSONObject();
                    try {
                        actionParam.put("requestId", twgdt.getRequestid()); //唯一值
                        actionParam.put("timeMillis", System.currentTimeMillis());
                        actionParam.put("orderID", mPayParams.getOrderID()); //订单号
                        actionParam.put("name", mPayParams.getProductName()); //游戏内商品名
                        // Converts to fen: a price of 6.0 becomes 600, and the int cast truncates,
                        // so 0.999 becomes 99.
                        actionParam.put("value", (int) (price * 100)); //购买金额，单位：分
                        actionParam.put("content_type", "元宝"); //虚拟货币类型
                        actionParam.put("content_name", mPayParams.getProductName());
                        actionParam.put("content_id", mPayParams.getProductId());
                        actionParam.put("payment_channel", payChannel);
                        actionParam.put("real_currency_type", "CNY");
                        actionParam.put("is_success", is_success);
                        actionParam.put("content_number", mPayParams.getBuyNum());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GDTAction.logAction("PURCHASE", actionParam);
                    Log.i("eltator", "GDTReporter GDT 购买 PURCHASE 上报日记 : " + actionParam.toString() + ", msg :" + twgdt.getMsg());
                }

                @Override
                protected void onError(int ret, String msg) {
                    Log.i("eltator", "GDTReporter TW媒体 购买 PURCHASE 结果 不上报: " + msg);
                }

                @Override
                public void onErrorData(int ret, String msg, String url, String mParameters) {
                    super.onErrorData(ret, msg, url, mParameters);
                    // Errors with ret -1 stop here; any other ret is also uploaded through
                    // upInfoToServer with the URL and parameters of the failed request.
                    if (ret == -1) return;
                    SystemService.getInstance().upInfoToServer(101, "LogReportSDK "
                            + GDTREGPAYMON_ACTION
                            + " "
                            + GDTREGPAYDY_ACTION
                            + "上报onError："
                            + " ret:" + ret
                            + ", msg: " + msg
                            + ", url: " + url
                            + ", mParameters: " + mParameters);
                }
            });

            // Same request shape and price override as the post above, but it logs COMPLETE_ORDER
            // and uploads nothing extra on error.
            postEltaTor(GDTREGPAYDY_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<TWGDT>(TWGDT.class) {

                @Override
                protected void onNext(TWGDT twgdt) {
                    // As in the first payment callback, a non-empty, parseable money in the reply
                    // takes precedence over the client price.
                    float price = mPayParams.getPrice();
                    TWGDT.Data data = twgdt.getData();
                    if (data != null) {
                        if (!TextUtils.isEmpty(data.getMoney())) {

                            try {
                                price = Float.valueOf(data.getMoney());

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    JSONObject actionParam = new JSONObject();
                    try {
                        actionParam.put("requestId", twgdt.getRequestid()); //唯一值
                        actionParam.put("timeMillis", System.currentTimeMillis());
                        actionParam.put("orderID", mPayParams.getOrderID()); //订单号
                        actionParam.put("name", mPayParams.getProductName()); //游戏内商品名
                        actionParam.put("value", (int) (price * 100)); //购买金额，单位：分
                        actionParam.put("content_type", "元宝"); //虚拟货币类型
                        actionParam.put("content_name", mPayParams.getProductName());
                        actionParam.put("content_id", mPayParams.getProductId());
                        actionParam.put("is_virtual_currency", false);
                        actionParam.put("virtual_currency_type", "");
                        actionParam.put("real_currency_type", "CNY");
                        actionParam.put("is_success", true);
                        actionParam.put("content_number", mPayParams.getBuyNum());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GDTAction.logAction("COMPLETE_ORDER", actionParam);
                    Log.i("eltator", "GDTReporter GDT 下单 COMPLETE_ORDER 上报日记 : " + actionParam.toString() + ", msg :" + twgdt.getMsg());
                }

                @Override
                protected void onError(int ret, String msg) {
                    Log.i("eltator", "GDTReporter TW媒体 下单 COMPLETE_ORDER 结果 不上报 : " + msg);
                }
            });

            // Counting action: value is the constant 1 rather than the amount, so each confirmed
            // payment adds one.
            postEltaTor(GDTREPAYNUMS_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<BaseData>(BaseData.class) {

                @Override
                protected void onNext(BaseData baseData) {
                    JSONObject actionParam = new JSONObject();
                    try {
                        actionParam.put("orderID", mPayParams.getOrderID()); //订单号
                        actionParam.put("name", mPayParams.getProductName()); //游戏内商品名
                        actionParam.put("value", 1);
                        actionParam.putOpt("content_type", "元宝"); //虚拟货币类型
                        actionParam.putOpt("content_name", mPayParams.getProductName());
                        actionParam.putOpt("content_id", mPayParams.getProductId());
                        actionParam.putOpt("is_success", true);
                        actionParam.putOpt("content_number", mPayParams.getBuyNum());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GDTAction.logAction("ADD_TO_CART", actionParam);
                    Log.i("eltator", "GDTReporter GDT 购物车 ADD_TO_CART 上报日记 : " + actionParam.toString() + ", msg :" + baseData.getMsg());

                }

                @Override
                protected void onError(int ret, String msg) {
                    Log.i("eltator", "GDTReporter TW媒体" + "购物车 ADD_TO_CART 不上报: " + msg
                    );
                }
            });
            // Also sends value 1, and logs APPLY with no other parameters.
            postEltaTor(GDTREPAYNUMSDAY_ACTION, mPayParams.getOrderID(), uname, mPayParams.getPrice(), new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData baseData) {
                    JSONObject actionParam = new JSONObject();
                    try {
                        actionParam.put("value", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GDTAction.logAction("APPLY", actionParam);
                    Log.i("eltator", "GDTReporter GDT 申请 Apply 上报日记 : " + actionParam.toString() + ", msg :" + baseData.getMsg());
                }

                @Override
                protected void onError(int ret, String msg) {
                    Log.i("eltator", "GDTReporter TW媒体 申请 Apply  不上报: " + msg);
                }
            });
    }

    /**
     * 游戏事件统计
     *
     * @param activity activity Activity
     * @param data     上传参数
     */
    @Override
    public void submitExtendData(Activity activity, TWUserExtraData data) {
        super.submitExtendData(activity, data);
        try {
            // Runs whether or not the channel is configured. Data types other than 2, 4 and 6 do
            // nothing, and type 6 logs only when the event type is tutorial_finish.
            if (data.getDataType() == 2) {
                // 创建角色
                ActionUtils.onCreateRole(data.getRoleName());
            }
            if (data.getDataType() == 4) {
                // 角色升级
                int level = Integer.parseInt(data.getRoleLevel());
                ActionUtils.onUpdateLevel(level);
            }
            if (data.getDataType() == 6) {
                if ("tutorial_finish".equals(data.getEventType())) {
                    // 新手引导完成
                    GDTAction.logAction("TUTORIAL_FINISH");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass a device string, a user name or an order id as ext. money is sent as the
     * float's string form, so 6 becomes "6.0".
     */
    private void postEltaTor(String ac, String ext, String uname, float money, CommomCallBack callback) {
        // adAppId is whatever initGDT last stored, and addDo carries the action name to the
        // SDK_UP_DATA endpoint.
        TwHttpUtils.getInstance()
                .post()
                .url(BaseService.SDK_UP_DATA())
                .addDo(ac)
                .addParams("ad_id", AD_ID_VALUE)
                .addParams("ad_appid", adAppId)
                .addParams("ext", ext)
                .addParams("uname", uname)
                .addParams("money", money + "")
                .build()
                .execute(callback);
    }

    /**
     * Short form used by the install, register and retention reports; it sends no uname or money
     * fields.
     */
    private void postEltaTor(String ac, String ext, CommomCallBack callback) {
        TwHttpUtils.getInstance()
                .post()
                .url(BaseService.SDK_UP_DATA())
                .addDo(ac)
                .addParams("ad_id", AD_ID_VALUE)
                .addParams("ad_appid", adAppId)
                .addParams("ext", ext)
                .build()
                .execute(callback);
    }

    /**
     * Reply type for the two payment posts that read back a money amount. The callbacks treat a
     * null data as "no override" and keep the client price.
     */
    public class TWGDT extends BaseData {
        public Data getData() {
            return data;
        }

        private Data data;

        @Override
        public String toString() {
            // Prints 0 for money when data is null; otherwise it prints the raw money string.
            return "{ ret: " + getRet() + ", money: " +
                    (data == null ? 0 : data.getMoney()) +
                    ", msg: " + getMsg() +
                    "}";
        }

        /**
         * Keeps money as a string, so the callbacks parse it themselves and fall back to the
         * client price when it is empty or not a number.
         */
        public class Data {
            public String getMoney() {
                return money;
            }

            private String money;
        }
    }
}
