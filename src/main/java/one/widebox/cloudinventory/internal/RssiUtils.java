/*
 * Estimates distance in metres from signal strength with a log-distance path-loss formula.
 */
package one.widebox.cloudinventory.internal;

/**
 * 根据rssi计算距离
 */
public class RssiUtils {

    //设置为1米时候的rssi平均值
    private static final double A_Value = 50.0;

    //环境衰减因子（取值在2.5到3.0)
    private static final double n_Value = 2.5;


    /**
     * For example, rssi -75 gives 10^((75-50)/25) = 10 metres, and -50 gives 1.
     */
    public static double getDistance(int rssi) {
        //abs取绝对值
        rssi = Math.abs(rssi);
        //10的x次方
        return Math.pow(10, (rssi - A_Value) / (10 * n_Value));
    }


}
