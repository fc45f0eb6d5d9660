package com.garrivex.image;

/**
 * 获取网络信息的工具类
 *
 */
public class NetUtils {

    /**
     * 无网络
     */
    public final static int TYPE_NET_WORK_DISABLED = 0;
    /**
     * 中国移动
     */
    public final static int TYPE_MNO_CM = 1;
    /**
     * 中国联通
     */
    public final static int TYPE_MNO_CU = 2;
    /**
     * 中国电信
     */
    public final static int TYPE_MNO_CT = 3;
    /**
     * 中国移动和联通wap模式（通过10.0.0.172上网）
     */
    public final static int TYPE_CM_CU_WAP = 4;
    /**
     * 中国电信wap模式（通过10.0.0.200上网）
     */
    public final static int TYPE_CT_WAP = 5;
    /**
     * 其他网络
     */
    public final static int TYPE_OTHER_NET = 6;
    /**
     * 当前网络接入的类型
     */
    public static int CURRECT_NET_WORK_TYPE = TYPE_OTHER_NET;

}
