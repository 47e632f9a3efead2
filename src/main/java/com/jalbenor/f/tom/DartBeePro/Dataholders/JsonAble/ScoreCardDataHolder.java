/*
 * Holds display state for one player's score card: name, colour, legs and sets strings, live
 * average, remaining points, per-dart scores and checkout recommendations, plus layout flags. Its
 * methods only read and write fields; no value is checked or derived.
 */
package com.jalbenor.f.tom.DartBeePro.Dataholders.JsonAble;

public class ScoreCardDataHolder {

    private String legs, sets, liveAvg, name, colorString;
    /**
     * remPoints starts at 501, and scoreCardSize stays 0 until it is set.
     */
    private int scoreCardSize, remPoints = 501;
    private boolean turnInput;
    /**
     * One slot per dart of a turn; setDartScore and getDartScore accept only indices 0 to 2 and
     * throw ArrayIndexOutOfBoundsException for any other index.
     */
    private int[] dartScores = new int[3];
    /**
     * Holds four null entries until setRecoms replaces the whole array; the length of the new
     * array is not checked.
     */
    private String[] recoms = new String[4];
    /**
     * redDn starts at -1, which is outside the 0 to 2 dart index range.
     */
    private int total = 0, redDn = -1;
    private boolean hideSets = false, dark = false, underlinedPn = false;

    public void setLiveAvg(String avg) {
        this.liveAvg = avg;
    }
    public String getLiveAvg() {
        return liveAvg;
    }
    public void setName(String n) {
        name = n;
    }
    public String getColorString() {
        return colorString;
    }
    public void setColorString(String colorString) {
        this.colorString = colorString;
    }
    public void setRecoms(String[] r){
        recoms=r;
    }
    public void setRemPoints(int p){
        remPoints=p;
    }
    public void setTotal(int t){total=t;}
    public void setDartScore(int dNum, int score) {
        dartScores[dNum]=score;}

    public int getRemPoints() {
        return remPoints;
    }
    public int getTotal(){return total;}
    public String getName() {
        return name;
    }

    public String[] getRecoms() {
        // Returns the stored array itself, so writing into it changes this holder.
        return recoms;
    }

    public int getDartScore(int dNum) {
        return dartScores[dNum];
    }

    public int getRedDn() {
        return redDn;
    }
    public void setRedDn(int dNum) {
        redDn = dNum;
    }
    public void setDark(boolean dark2) {
        dark=dark2;
    }
    public boolean isDark() {
        return dark;
    }

    /*
     * turn input mode flag
     */
    public void setTurnInput(boolean b) {
        turnInput=b;
    }

    public void setHideSets(boolean b) {
        hideSets=b;
    }
    public boolean isHideSets()  {
        return hideSets;
    }

    public boolean isTurnInput() {
        return turnInput;
    }

    public void setScoreCardSize(int height) {
        scoreCardSize = height;
    }
    public int getScoreCardSize() {
        return scoreCardSize;
    }

    public void setLegs(String s) {
        legs = s;
    }

    public void setSets(String s) {
        sets = s;
    }
    public String getLegs() {
        return legs;
    }

    public String getSets() {
        return sets;
    }
    public boolean isUnderlinedPn() {
        return underlinedPn;
    }
    public void setUnderlinedPn(boolean underlinedPn) {
        this.underlinedPn = underlinedPn;
    }
}
