/*
 * Plain holder of public player authorization fields; toString prints every field and labels
 * userSig as "us".
 */
package com.evvizo.newtiku.widget.TxVideo;

public class TxPlayerAuthParam {
    public String appId;
    public String fileId;
    public String timeout;
    public int exper;
    public String userSig;
    @Override
    public String toString() {
        return "TXPlayerAuthParam{" +
                "appId='" + appId + '\'' +
                ", fileId='" + fileId + '\'' +
                ", timeout='" + timeout + '\'' +
                ", exper=" + exper +
                ", us='" + userSig + '\'' +
                '}';
    }
}
