/*
 * Mutable holder for one game entry: id, name, jackpot prize, icon name and casino name, all as
 * strings. The constructor sets each field to "", so getters return non-null text until a setter
 * is given null. The jackpot prize stays text rather than a number.
 */
package com.jalmedor.core.model;

public class GameItem {
    private String GameID,GameName,JackpotPrize,IconName,CasinoName;

    public GameItem() {
        this.GameID = "";
        this.GameName = "";
        this.JackpotPrize = "";
        this.IconName = "";
        this.CasinoName = "";
    }

    public String getGameID() {
        return GameID;
    }

    public void setGameID(String gameID) {
        GameID = gameID;
    }

    public String getGameName() {
        return GameName;
    }

    public void setGameName(String gameName) {
        GameName = gameName;
    }

    public String getJackpotPrize() {
        return JackpotPrize;
    }

    public void setJackpotPrize(String jackpotPrize) {
        JackpotPrize = jackpotPrize;
    }

    public String getIconName() {
        return IconName;
    }

    public void setIconName(String iconName) {
        IconName = iconName;
    }

    public String getCasinoName() {
        return CasinoName;
    }

    public void setCasinoName(String casinoName) {
        CasinoName = casinoName;
    }
}
