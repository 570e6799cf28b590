/*
 * Holds the ad configuration the server returns, read from JSON whose keys match the field names
 * exactly, since no field is renamed. Data splits it into three lists: ad platforms, ordinary ad
 * sites and floor (fallback) sites. Each Site points back to a platform through ad_appid and
 * ad_type, and a floor site carries its video and card material in Attr. The classes only expose
 * getters, so every value comes from parsing and may be null where the JSON leaves a key out. Site
 * and Attr are Serializable so that a whole floor Site can travel as an Intent extra to the floor
 * player screen.
 */
package com.eltator.adv.realize.bean;

import com.eltator.gamesdk.net.model.BaseDataV2;

import java.io.Serializable;
import java.util.List;

/**
 * 广告配置 (API_GET_AD_CONFIG 的返回)
 */
public class AdConfig extends BaseDataV2 {

    /**
     * Null when the answer carries no data object, as an error answer does.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * 广告平台
         */
        private List<Ad> ad_list;
        /**
         * 广告位
         */
        private List<Site> site_list;
        /**
         * 兜底广告位
         */
        private List<Site> floor_site_list;

        public List<Ad> getAd_list() {
            return ad_list;
        }

        public List<Site> getSite_list() {
            return site_list;
        }

        public List<Site> getFloor_site_list() {
            return floor_site_list;
        }

        public static class Ad {
            private String ad_appid;
            private String ad_type;

            public String getAd_appid() {
                return ad_appid;
            }

            public String getAd_type() {
                return ad_type;
            }
        }

        /**
         * A site without some key keeps that field null; a site without an attr object has a null
         * getAttr(), and setting such a floor site leaves no video path.
         */
        public static class Site implements Serializable {
            private String ad_appid;
            private String ad_type;
            private String site_id;
            private String video_type;
            private Attr attr;

            public String getAd_appid() {
                return ad_appid;
            }

            public String getAd_type() {
                return ad_type;
            }

            public String getSite_id() {
                return site_id;
            }

            public String getVideo_type() {
                return video_type;
            }

            public Attr getAttr() {
                return attr;
            }

            /**
             * 兜底视频广告素材
             */
            public static class Attr implements Serializable {
                private String video_url;
                /**
                 * Also names the cached file: a hash of floorvideo01 is stored as
                 * floorvideo01.mp4.
                 */
                private String video_hash;
                /**
                 * The downloaded or cached file must have exactly this many bytes. With 95
                 * configured and 95 sent, the file is kept; with 94 configured, the download is
                 * reported as incomplete.
                 */
                private int video_size;
                /**
                 * The reward countdown in seconds; 0 makes the countdown last the whole video
                 * instead.
                 */
                private int video_min_show_second;
                private String card_icon_url;
                private String card_title;
                private String card_describe;
                private String card_button_name;
                private String sub_icon_url;
                /**
                 * Chooses the click action: "1" downloads through the download service when
                 * storage permission is granted, "2" opens the URL in a view intent.
                 */
                private String monitor_type;
                private String check_url;
                private String click_url;

                public String getVideo_url() {
                    return video_url;
                }

                public String getVideo_hash() {
                    return video_hash;
                }

                public int getVideo_size() {
                    return video_size;
                }

                public int getVideo_min_show_second() {
                    return video_min_show_second;
                }

                public String getCard_icon_url() {
                    return card_icon_url;
                }

                public String getCard_title() {
                    return card_title;
                }

                public String getCard_describe() {
                    return card_describe;
                }

                public String getCard_button_name() {
                    return card_button_name;
                }

                public String getSub_icon_url() {
                    return sub_icon_url;
                }

                public String getMonitor_type() {
                    return monitor_type;
                }

                public String getCheck_url() {
                    return check_url;
                }

                public String getClick_url() {
                    return click_url;
                }
            }
        }
    }
}
