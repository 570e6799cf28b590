/*
 * Holds the settings and runtime state of one ad source within a load strategy. The constructor
 * fixes its identity, A/B-test values, callback and impression URLs and timestamp; setters then
 * fill in channel, bidding, pricing, frequency, preload and show state. Header-bidding results sit
 * in the nested BidResponse, and setChannelId makes an already attached BidResponse re-read its
 * notice URLs, so setHbResponse has to run before setChannelId for that to happen. isExpired
 * measures age from the ready time.
 */
package com.velrilio.sdk.adcache;

import android.text.TextUtils;

import okio.ByteString;
import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdLoadConfig {
    /**
     * appOptions and options start as empty maps and change only through putAllAppOptions and
     * putAllOptions, so getAppOptions and getOptions never return null and hand out the live maps.
     */
    private Map<String, Object> appOptions = new HashMap<String, Object>();
    private Map<String, Object> options = new HashMap<String, Object>();
    private WMAdapterError adapterError;
    Map<String, Object> customData;
    /**
     * Only a flag the caller sets; nothing in this class checks or updates it on its own.
     */
    private boolean isRightObject = false;//是否是合法的对象
    private boolean extraCloseCallBack;
    public String adClass;  //sdk className
    public String adInitClass;
    private int renderType; //渲染类型
    private int elementId;
    private int channelId;
    public int subAdType;
    public int rewardType;
    public int fillType;
    /**
     * Seconds, not milliseconds: isExpired and getExpiredMillis both multiply by 1000, and a value
     * of zero or below turns expiry off in isExpired.
     */
    private int expiredTime;  // in seconds
    public int guaranteedAd;
    private int sdkOperationBidType;
    private String currency;  //币种
    private int playIndex;
    private int ratio = 0;
    private int loadPriority;
    private int playPriority;
    private String name;
    private String appId;
    private String placementId;
    private String appKey;
    private Float exchangeRate;
    /**
     * Defaults to 1.0 rather than 0, so a source that never sets it keeps a neutral factor.
     */
    private double currencyCoefficient = 1.0;
    private String sign;
    private Integer order;
    public Map<String, String> customSetting = null;
    private Map<String, Object> networkOption;
    private Object channelObject;
    /**
     * 是否加载完成
     */
    private boolean isLoaded;
    /**
     * Separate from the private eCpm field further down: getEcpm/setEcpm use this one, which
     * starts as "", while getECpm/setECpm use eCpm, which starts as null.
     */
    public String ecpm = "";
    public Boolean isCustom;

    /**
     * 是否广告源结束
     */
    private boolean adSourceEnd;
    /**
     * Set only by the constructor and read back unchanged through getCheckMask and getTimestamp.
     */
    private int checkMask = 0;
    private long timestamp = 0;
    private final int adType;
    private final String wmPlacementId;
    private final String strategyId;

    public void setReward(boolean reward) {
        isReward = reward;
    }

    private boolean isReward;
    private final boolean enableAbTest;
    private final int abFlag;
    private final int experimentId;
    private final int subExperimentId;
    /**
     * Units depend on the mode passed to setChannelTimeout: mode 0 scales the input by 1000, and
     * any other mode stores it as given.
     */
    private int channelTimeout;
    private int frequencyDay = 0;
    private int frequencyHour = 0;
    private int frequencySecs = 0;
    /**
     * Read together with bidType by isHbBidOnly and isHbBidded.
     */
    private int hb = 0;
    private int bidType = 0;
    private int bidFloor;
    private String ruleId;
    private String eCpm;
    private String pEcpm;
    private String price;
    private HashMap<String, String> option;
    private int trafficWeight;
    private BidResponse hbResponse;
    private String callbackUrl;
    private String impressUrl;
    private String mask;
    /**
     * Wall-clock milliseconds used as the start point by isExpired; resetReadyTime puts it back to
     * 0.
     */
    private long readyTime;
    private Map<String, String> dcOptions;
    private String sigLoadId;
    private boolean parallelType = false;
    private boolean parallelPreload = false;

    private boolean preload = false;

    private boolean preloadSuccess = false;

    private boolean preloadFail = false;

    private boolean hasAdShow = false;

    private boolean weightSwitch;

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setCustomSetting(Map<String, String> customSetting) {
        this.customSetting = customSetting;
    }

    public void setChannelObject(Object channelObject) {
        this.channelObject = channelObject;
    }

    public void setSdkOperationBidType(int sdkOperationBidType) {
        this.sdkOperationBidType = sdkOperationBidType;
    }

    public void setExchangeRate(Float exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setCurrencyCoefficient(double currencyCoefficient) {
        this.currencyCoefficient = currencyCoefficient;
    }

    public void setAdSourceEnd(boolean adSourceEnd) {
        this.adSourceEnd = adSourceEnd;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public void setSubAdType(int subAdType) {
        this.subAdType = subAdType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    /**
     * Result of one bid request: win and loss notice URLs, a bid id, the response as text and as
     * bytes, and an error code and message. The URLs can be overwritten later by parseNoticeUrls
     * or the setters.
     */
    public static class BidResponse {
        String winUrl;
        String loseUrl;
        String bidId;
        String responseStr;
        byte[] responseBytes;

        int errorCode;
        String errorMessage;

        /**
         * Raw data becomes a byte array only when it is non-null; otherwise getResponseBytes
         * returns null.
         */
        public BidResponse(String winUrl, String loseUrl, String bidId, String responseStr, ByteString rawData, int code, String message) {
            this.winUrl = winUrl;
            this.loseUrl = loseUrl;
            this.bidId = bidId;
            this.responseStr = responseStr;
            errorCode = code;
            errorMessage = message;
            if (rawData != null) {
                this.responseBytes = rawData.toByteArray();
            }
        }

        /**
         * Only channel 19 is handled, and every other id leaves the URLs as they were. Any
         * exception, such as malformed JSON or a first bid that is not an object, is caught and
         * printed, and the earlier URLs stay unchanged.
         */
        public void parseNoticeUrls(int channelId) {
            try {
                switch (channelId) {
                    case 19:
                        // this channel carries its notice urls inside the bid response
                        JSONObject jsonObject;
                        // A null or empty response string is skipped, so any URLs passed to the
                        // constructor are kept.
                        if (!TextUtils.isEmpty(responseStr)) {
                            jsonObject = new JSONObject(responseStr);
                            JSONArray jsonArray = jsonObject.optJSONArray("adBids");
                            // Only the first bid in "adBids" is used. optString returns "" for a
                            // missing key, so a bid without notice keys replaces earlier URLs with
                            // empty strings.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject itemObject = (JSONObject) jsonArray.get(0);
                                winUrl = itemObject.optString("winNoticeUrl");
                                loseUrl = itemObject.optString("lossNoticeUrl");

                            }
                        }
                        break;
                    default:
                        break;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setWinUrl(String winUrl) {
            this.winUrl = winUrl;
        }

        public void setLoseUrl(String loseUrl) {
            this.loseUrl = loseUrl;
        }

        public String getWinUrl() {
            return winUrl;
        }

        public String getLoseUrl() {
            return loseUrl;
        }

        public String getResponseStr() {
            return responseStr;
        }

        public String getBidId() {
            return bidId;
        }

        public byte[] getResponseBytes() {
            return responseBytes;
        }
    }

    /**
     * Every final field is set here, and these values cannot change afterwards. dcOptions is kept
     * as the same map reference the caller passes in.
     */
    public AdLoadConfig(int adType, String wmPlacementId, Map<String, String> dcOptions,
                        String strategyId, String ruleId, boolean enableAbTest, String callbackUrl,
                        int abFlag, int experimentId, int subExperimentId, int trafficWeight, String impressUrl,
                        long timestamp, int checkMask) {
        this.adType = adType;
        this.wmPlacementId = wmPlacementId;
        this.dcOptions = dcOptions;
        this.strategyId = strategyId;
        this.ruleId = ruleId;
        this.enableAbTest = enableAbTest;
        this.callbackUrl = callbackUrl;
        this.abFlag = abFlag;
        this.experimentId = experimentId;
        this.subExperimentId = subExperimentId;
        this.trafficWeight = trafficWeight;
        this.impressUrl = impressUrl;

        this.timestamp = timestamp;
        this.checkMask = checkMask;
    }

    public void setWeightSwitch(boolean weightSwitch) {
        this.weightSwitch = weightSwitch;
    }

    public void setNetworkOption(Map<String, Object> networkOption) {
        this.networkOption = networkOption;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }

    public void setGuaranteedAd(int guaranteedAd) {
        this.guaranteedAd = guaranteedAd;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setCustom(Boolean custom) {
        isCustom = custom;
    }

    public void setAdInitClass(String adInitClass) {
        this.adInitClass = adInitClass;
    }

    public void setAdClass(String adClass) {
        this.adClass = adClass;
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLoadPriority(int loadPriority) {
        this.loadPriority = loadPriority;
    }

    public void setPlayPriority(int playPriority) {
        this.playPriority = playPriority;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public void setECpm(String eCpm) {
        this.eCpm = eCpm;
    }

    public void setPEcpm(String pEcpm) {
        this.pEcpm = pEcpm;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setHb(int hb) {
        this.hb = hb;
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    /**
     * Creates the map the first time it is read, so it never returns null. Entries that callers
     * put into the returned map change this config directly.
     */
    public HashMap<String, String> getOption() {
        if (option == null) {
            option = new HashMap<>();
        }
        return option;
    }

    public void setOption(HashMap<String, String> option) {
        this.option = option;
    }

    /**
     * Example: setChannelTimeout(5, 0) stores 5000, while setChannelTimeout(5, 1) stores 5.
     */
    public void setChannelTimeout(int channelTimeout, int mode) {
        if (mode == 0)
            this.channelTimeout = channelTimeout * 1000;
        else
            this.channelTimeout = channelTimeout;
    }

    public void setFrequencyDay(int frequencyDay) {
        this.frequencyDay = frequencyDay;
    }

    public void setFrequencyHour(int frequencyHour) {
        this.frequencyHour = frequencyHour;
    }

    public void setFrequencySecs(int frequencySecs) {
        this.frequencySecs = frequencySecs;
    }

    public void setHbResponse(BidResponse hbResponse) {
        this.hbResponse = hbResponse;
    }

    public void setBidFloor(int bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setRightObject(boolean rightObject) {
        isRightObject = rightObject;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public void setReadyTime(long readyTime) {
        this.readyTime = readyTime;
    }

    public void resetReadyTime() {
        this.readyTime = 0;
    }

    /**
     * Example: with expiredTime 30 and readyTime 31000 ms before now, 31000 > 30000, so the result
     * is true. If readyTime is still 0, meaning never set or just reset, the whole epoch time
     * counts as age and the result is true whenever expiry is on. The 1000L keeps the product in
     * long arithmetic.
     */
    public boolean isExpired() {
        boolean expired = false;
        if (expiredTime > 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - readyTime > expiredTime * 1000L) {
                expired = true;
            }
        }
        return expired;
    }

    public void setExtraCloseCallBack(boolean extraCloseCallBack) {
        this.extraCloseCallBack = extraCloseCallBack;
    }

    public void setSigLoadId(String sigLoadId) {
        this.sigLoadId = sigLoadId;
    }

    /**
     * Copies entries into the existing map, so a duplicate key replaces the earlier value.
     * HashMap.putAll throws NullPointerException when given a null map.
     */
    public void putAllOptions(Map<String, Object> options) {
        this.options.putAll(options);
    }

    public void putAllAppOptions(Map<String, Object> appOptions) {
        this.appOptions.putAll(appOptions);
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * Stores the id first and then lets an already attached bid response parse its notice URLs for
     * this channel. A bid response attached later is not parsed here.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
        if (this.getHbResponse() != null)
            this.getHbResponse().parseNoticeUrls(channelId);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Returns "" when the "nativeTemplateId" option is missing or empty. The stored value is cast
     * to String.
     */
    public String getNativeTemplateId() {
        if (options != null) {
            String tempId = (String) options.get("nativeTemplateId");
            if (!TextUtils.isEmpty(tempId)) {
                return tempId;
            }
        }
        return "";
    }

    /**
     * Returns "" when there are no options or no "subType" entry; any other value is cast to
     * String.
     */
    public String getSubType() {
        if (options != null && options.size() > 0) {
            Object subType = options.get("subType");
            if (subType != null)
                return (String) subType;
        }
        return "";
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Set through setTag and read through getTag; nothing else in this class uses it.
     */
    private int tag;

    public int getTag() {
        return tag;
    }

    public Boolean getIsCustom() {
        return isCustom;
    }

    public String getAdInitClass() {
        return adInitClass;
    }

    public String getAdClass() {
        return adClass;
    }

    public int getFillType() {
        return fillType;
    }

    public String getCurrency() {
        return currency;
    }

    public int getLoadPriority() {
        return loadPriority;
    }

    public int getPlayPriority() {
        return playPriority;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public String getECpm() {
        return eCpm;
    }

    public String getPEcpm() {
        return pEcpm;
    }

    public String getPrice() {
        return price;
    }

    public int getHb() {
        return hb;
    }

    public int getBidType() {
        return bidType;
    }

    public int getChannelTimeout() {
        return channelTimeout;
    }

    public int getFrequencyDay() {
        return frequencyDay;
    }

    public int getFrequencyHour() {
        return frequencyHour;
    }

    public int getFrequencySecs() {
        return frequencySecs;
    }

    public BidResponse getHbResponse() {
        return hbResponse;
    }

    public String getRuleId() {
        return ruleId;
    }

    public int getBidFloor() {
        return bidFloor;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public Map<String, String> getDcOptions() {
        return dcOptions;
    }

    public int getTrafficWeight() {
        return trafficWeight;
    }

    public boolean isReward() {
        return isReward;
    }

    public int getAbFlag() {
        return abFlag;
    }

    public boolean isEnableAbTest() {
        return enableAbTest;
    }

    public int getExperimentId() {
        return experimentId;
    }

    public int getSubExperimentId() {
        return subExperimentId;
    }

    public String getImpressUrl() {
        return impressUrl;
    }

    public String getMask() {
        return mask;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCheckMask() {
        return checkMask;
    }

    public boolean isRightObject() {
        return isRightObject;
    }

    /**
     * Joins the channel id and placement id with a colon; for example, channel 7 and placement
     * "abc" give "7:abc", and a null placement id gives "7:null".
     */
    public String getChannelPlacementKey() {
        return channelId + ":" + placementId;
    }

    public int getElementId() {
        return elementId;
    }

    public long getReadyTime() {
        return readyTime;
    }

    public boolean isExtraCloseCallBack() {
        return extraCloseCallBack;
    }

    public String getSigLoadId() {
        return sigLoadId;
    }

    public int getAdType() {
        return adType;
    }

    public String getWmPlacementId() {
        return wmPlacementId;
    }

    /**
     * Converts the stored seconds into milliseconds; for example, 30 becomes 30000. This is int
     * arithmetic, unlike the long arithmetic in isExpired.
     */
    public int getExpiredMillis() {
        return expiredTime * 1000;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public Map<String, Object> getAppOptions() {
        return appOptions;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public Integer getOrder() {
        return order;
    }

    public Map<String, String> getCustomSetting() {
        return customSetting;
    }

    public Object getChannelObject() {
        return channelObject;
    }

    public int getSdkOperationBidType() {
        return sdkOperationBidType;
    }

    public Float getExchangeRate() {
        return exchangeRate;
    }

    public double getCurrencyCoefficient() {
        return currencyCoefficient;
    }

    public boolean isAdSourceEnd() {
        return adSourceEnd;
    }

    public int getRatio() {
        return ratio;
    }

    public int getRenderType() {
        return renderType;
    }

    public int getSubAdType() {
        return subAdType;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setHasAdShow(boolean hasAdShow) {
        this.hasAdShow = hasAdShow;
    }

    public void setPreloadSuccess(boolean preloadSuccess) {
        this.preloadSuccess = preloadSuccess;
    }

    /**
     * Stores the failure flag and the adapter error together, so getAdapterError goes with the
     * latest call here.
     */
    public void setPreloadFail(boolean preloadFail, WMAdapterError adapterError) {
        this.preloadFail = preloadFail;
        this.adapterError = adapterError;
    }

    public boolean hasAdShow() {
        return hasAdShow;
    }

    public boolean isPreloadSuccess() {
        return preloadSuccess;
    }

    public boolean isPreloadFail() {
        return preloadFail;
    }

    public WMAdapterError getAdapterError() {
        return adapterError;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public boolean isPreload() {
        return preload;
    }

    public void setParallelPreload(boolean parallelPreload) {
        this.parallelPreload = parallelPreload;
    }

    public void setParallelType(boolean parallelType) {
        this.parallelType = parallelType;
    }

    public boolean isParallelPreload() {
        return parallelPreload;
    }

    public boolean isParallelType() {
        return parallelType;
    }

    /**
     * Intended for logs, it prints most fields but leaves out sign, ecpm, pEcpm, mask,
     * callbackUrl, impressUrl, dcOptions and the preload flags. hbResponse is printed with
     * Object's default toString, because BidResponse does not override it.
     */
    @Override
    public String toString() {
        return "{" +
                "adType=" + adType +
                ", wm_placement_id='" + wmPlacementId + '\'' +
                ", strategy_id='" + strategyId + '\'' +
                ", ab_flag=" + abFlag +
                ", experiment_id=" + experimentId +
                ", sub_experiment_id=" + subExperimentId +
                ", enable_ab_test=" + enableAbTest +
                ", name='" + name + '\'' +
                ", appOptions=" + appOptions +
                ", options=" + options +
                ", channel_id=" + channelId +
                ", appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", placement_id='" + placementId + '\'' +
                ", element_id=" + elementId +
                ", expired_time=" + expiredTime +
                ", isExtraCloseCallBack=" + extraCloseCallBack +
                ", sig_load_id='" + sigLoadId + '\'' +
                ", ready_time=" + readyTime +
                ", isRightObject=" + isRightObject +
                ", channel_timeout=" + channelTimeout +
                ", frequency_day=" + frequencyDay +
                ", frequency_hour=" + frequencyHour +
                ", frequency_secs=" + frequencySecs +
                ", eCpm='" + eCpm + '\'' +
                ", price='" + price + '\'' +
                ", hb=" + hb +
                ", bid_type=" + bidType +
                ", playIndex=" + playIndex +
                ", loadPriority=" + loadPriority +
                ", playPriority=" + playPriority +
                ", currency='" + currency + '\'' +
                ", is_custom=" + isCustom +
                ", ad_init_class='" + adInitClass + '\'' +
                ", ad_class='" + adClass + '\'' +
                ", isLoaded=" + isLoaded +
                ", option=" + option +
                ", hbResponse=" + hbResponse +
                ", rule_id='" + ruleId + '\'' +
                ", bid_floor=" + bidFloor +
                '}';
    }

    /**
     * True only for hb 1 with bidType 0. isHbBidded below needs hb 1 with bidType 1, so any other
     * hb value makes both false.
     */
    public boolean isHbBidOnly() {
        return hb == 1 && bidType == 0;
    }

    public boolean isHbBidded() {
        return hb == 1 && bidType == 1;
    }

    public boolean isWeightSwitch() {
        return weightSwitch;
    }

    public Map<String, Object> getNetworkOption() {
        return networkOption;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public int getGuaranteedAd() {
        return guaranteedAd;
    }
}
