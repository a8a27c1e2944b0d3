/*
 * Collects string constants in three groups: request names prefixed REQ_, parameter keys prefixed
 * TYPE_, and five-letter game category codes prefixed GAME_. The class is final with a private
 * constructor, so it serves only as a namespace for these values.
 */
package com.jalmedor.core;

public final class RequestConstants {
    private RequestConstants() {}

    /**
     * Each REQ_ value is an exact, case-sensitive string, and changing one changes it for every
     * user of the constant.
     */
    public static final String REQ_REGMAC = "RegisterMac";
    public static final String REQ_MAC = "MacProfile";
    public static final String REQ_SHOPLOGIN = "ShopDevLogin";
    public static final String REQ_LOGIN = "PlayerLogin";
    public static final String REQ_STARTGAME = "StartGame";
    public static final String REQ_GAMELIST = "GameList";
    public static final String REQ_BALANCE = "PlayerBalance";
    public static final String REQ_WITHDRAWAL = "WithdrawTerminal";
    public static final String REQ_POT = "PotPrize";
    public static final String REQ_MOB = "mob";
    public static final String REQ_DEVTERMLIST = "DevTerminalList";

    public static final String TYPE_MAC = "mac";
    public static final String TYPE_PASSWORD = "password";
    public static final String TYPE_USERNAME = "username";
    public static final String TYPE_SHOPID = "shopID";
    public static final String TYPE_TERMINALID = "terminalID";
    public static final String TYPE_AGENTID = "agentID";
    public static final String TYPE_PLID = "playerID";
    /**
     * TYPE_SID and TYPE_SID2 are different keys, "sessionGUID" and "sessionID", so they are not
     * interchangeable even though both name a session.
     */
    public static final String TYPE_SID = "sessionGUID";
    public static final String TYPE_SID2 = "sessionID";
    public static final String TYPE_REQTYPE = "reqType";
    public static final String TYPE_P1 = "pac1";
    public static final String TYPE_P2 = "pac2";
    public static final String TYPE_LANG = "lang";
    public static final String TYPE_SITEURL = "siteURL";
    public static final String TYPE_GAMEID = "gameID";
    public static final String TYPE_MODE = "mode";
    public static final String TYPE_TABLENO = "tableNo";
    public static final String TYPE_CHANNEL = "channel";
    public static final String TYPE_PID = "partnerID";

    public static final String GAME_SCRATCH = "SCRCH";
    public static final String GAME_2DSLOTS = "SLOTS";
    public static final String GAME_3DSLOTS = "SLOT3";
    public static final String GAME_FEATURE = "FEATG";
    public static final String GAME_TABLEGAMES = "TABLE";
    public static final String GAME_VIDPOKER = "POKER";
    public static final String GAME_BLACKJACK = "BJACK";
    public static final String GAME_NEWGAME = "NEWGM";
    /**
     * GAME_KENO holds "OTHER" rather than a keno-specific code, so any category equal to "OTHER"
     * matches it.
     */
    public static final String GAME_KENO = "OTHER";


}
