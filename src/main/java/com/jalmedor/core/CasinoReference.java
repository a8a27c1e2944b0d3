/*
 * Holds one process-wide set of string values for the current session, player, shop, terminal,
 * server endpoint and selected game, which other code writes and reads through plain getter and
 * setter pairs. The single instance is built when the class loads. Every field begins as an empty
 * string, so a read before any write yields "" rather than null. Setters store their argument
 * unchanged, with no validation, trimming or conversion, so values such as port and terminal
 * credit stay text and a null passed in comes back as null.
 */
package com.jalmedor.core;

public class CasinoReference {
    /**
     * Created eagerly by the static initializer, so getInstance needs no null check or locking and
     * every caller shares this one object.
     */
    private static CasinoReference ourInstance = new CasinoReference();

    /**
     * All fields share the initial value ""; a new field added here should get the same default so
     * its getter keeps the non-null behaviour of the others.
     */
    private String sessionID = "",playerID = "",userName = "",shopID = "",agentID = "",terminalCredit = "",domain = "",slotDomain = "",
            serial = "",port = "",host = "",mac = "",slotPath = "",language = "",siteURL = "",currentRequest = "",
            currentGame = "",currentCasino = "",currentGameID = "",responseCategory = "", packageName = "";

    public static CasinoReference getInstance() {
        return ourInstance;
    }

    /**
     * Private so the static field above is the only instance, and no second copy of this state can
     * be built elsewhere.
     */
    private CasinoReference() {
    }

    public String getShopID() {
        return shopID;
    }

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sid) {
        sessionID = sid;
    }

    public String getPlayerID() {
        return playerID;
    }

    public void setPlayerID(String playerID) {
        this.playerID = playerID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTerminalCredit() {
        return terminalCredit;
    }

    public void setTerminalCredit(String terminalCredit) {
        this.terminalCredit = terminalCredit;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getPort() {
        return port;
    }

    /**
     * The port is kept as a string, and nothing here checks that it is numeric, so any text is
     * stored as given.
     */
    public void setPort(String port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getCurrentRequest() {
        return currentRequest;
    }

    public void setCurrentRequest(String currentRequest) {
        this.currentRequest = currentRequest;
    }

    public String getCurrentGame() {
        return currentGame;
    }

    public void setCurrentGame(String currentGame) {
        this.currentGame = currentGame;
    }

    public String getSlotPath() {
        return slotPath;
    }

    public void setSlotPath(String slotPath) {
        this.slotPath = slotPath;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSiteURL() {
        return siteURL;
    }

    public void setSiteURL(String siteURL) {
        this.siteURL = siteURL;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getSlotDomain() {
        return slotDomain;
    }

    public void setSlotDomain(String slotDomain) {
        this.slotDomain = slotDomain;
    }

    public String getCurrentCasino() {
        return currentCasino;
    }

    public void setCurrentCasino(String currentCasino) {
        this.currentCasino = currentCasino;
    }

    public String getResponseCategory() {
        return responseCategory;
    }

    public void setResponseCategory(String responseCategory) {
        this.responseCategory = responseCategory;
    }

    public String getCurrentGameID() {
        return currentGameID;
    }

    public void setCurrentGameID(String currentGameID) {
        this.currentGameID = currentGameID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
