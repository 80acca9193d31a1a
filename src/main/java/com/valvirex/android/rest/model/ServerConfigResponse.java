/*
 * Read-only holder of strings the server supplies: service addresses, page links and dial-out
 * numbers. Every field has a matching getter and no setter, so the values are set only by whatever
 * decodes the answer, and any field missing from it reads as null. Getter names follow the field
 * names exactly, including spellings such as newFetaure.
 */
package com.valvirex.android.rest.model;

/**
 * The server's configuration: the addresses of its other services and pages, and the PSTN
 * dial-out numbers (comma-separated).
 */
public class ServerConfigResponse {

    /**
     * Every value is kept as the text received; nothing here parses or checks it.
     */
    private String accessServer;
    private String logServer;
    private String vodBroker;
    private String vodPub;
    private String iPeiban;
    private String shopping;
    private String appDownload;
    private String xiaoduAppDownload;
    private String officialSite;
    private String xiaoduOfficialSite;
    private String tos;
    private String xiaoduTos;
    private String appXiaoyuSkillShopUrl;
    private String appXiaoduSkillShopUrl;
    private String bbs;
    private String appXiaoduBBS;
    private String faq;
    private String xiaoduFAQ;
    private String newFetaure;
    private String featurenemo;
    private String liveCustomerService;
    private String opennemos;
    private String imageUpload;
    private String nemoConfigPageUrl;
    private String autoRecordConfigHelp;
    private String albumServerClearPrefix;
    private String serviceLine;
    private String cloudMeetingRoom;
    private String nemoNumberHelpUrl;
    private String duerRedirectUri;
    private String pstnOutNumbers;

    public String getAccessServer() {
        return accessServer;
    }

    public String getLogServer() {
        return logServer;
    }

    public String getVodBroker() {
        return vodBroker;
    }

    public String getVodPub() {
        return vodPub;
    }

    /**
     * The getter is getIPeiban, with a capital I, while the field itself starts lowercase.
     */
    public String getIPeiban() {
        return iPeiban;
    }

    public String getShopping() {
        return shopping;
    }

    public String getAppDownload() {
        return appDownload;
    }

    public String getXiaoduAppDownload() {
        return xiaoduAppDownload;
    }

    public String getOfficialSite() {
        return officialSite;
    }

    public String getXiaoduOfficialSite() {
        return xiaoduOfficialSite;
    }

    public String getTos() {
        return tos;
    }

    public String getXiaoduTos() {
        return xiaoduTos;
    }

    public String getAppXiaoyuSkillShopUrl() {
        return appXiaoyuSkillShopUrl;
    }

    public String getAppXiaoduSkillShopUrl() {
        return appXiaoduSkillShopUrl;
    }

    public String getBbs() {
        return bbs;
    }

    public String getAppXiaoduBBS() {
        return appXiaoduBBS;
    }

    public String getFaq() {
        return faq;
    }

    public String getXiaoduFAQ() {
        return xiaoduFAQ;
    }

    /**
     * The getter keeps the field's spelling, so a search for the usual spelling will not find it.
     */
    public String getNewFetaure() {
        return newFetaure;
    }

    public String getFeaturenemo() {
        return featurenemo;
    }

    public String getLiveCustomerService() {
        return liveCustomerService;
    }

    public String getOpennemos() {
        return opennemos;
    }

    public String getImageUpload() {
        return imageUpload;
    }

    public String getNemoConfigPageUrl() {
        return nemoConfigPageUrl;
    }

    public String getAutoRecordConfigHelp() {
        return autoRecordConfigHelp;
    }

    public String getAlbumServerClearPrefix() {
        return albumServerClearPrefix;
    }

    public String getServiceLine() {
        return serviceLine;
    }

    public String getCloudMeetingRoom() {
        return cloudMeetingRoom;
    }

    public String getNemoNumberHelpUrl() {
        return nemoNumberHelpUrl;
    }

    public String getDuerRedirectUri() {
        return duerRedirectUri;
    }

    /**
     * Returns the numbers unsplit, so a caller must split on commas itself and may get null.
     */
    public String getPstnOutNumbers() {
        return pstnOutNumbers;
    }
}
