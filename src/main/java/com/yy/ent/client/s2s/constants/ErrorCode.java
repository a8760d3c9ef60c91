/*
 * Integer error codes grouped by source: meta-service rejections in 10001–10013, decryption and
 * integration failures in 11006–11008, S2S protocol errors in 12001–12011, plus codes in
 * 13001–13006 and 14000. They are plain constants with no lookup or message mapping, so callers
 * compare returned ints against them directly.
 */
package com.yy.ent.client.s2s.constants;

public class ErrorCode {
    /*
        META服务主动抛出异常 10K-12K
     */
    //timestamp错误
    public static final int ETIMESTAMPLT = 10001;
    //在对应的位点上没有找到对应的record
    public static final int ERECORDNOTEXT = 10002;
    //logSeq已经消失
    public static final int ELSNEXPIRED = 10004;
    //请求的record超过规定的最大条数
    public static final int ERECORDTOOMUCH = 10005;
    //logSeq错误
    public static final int ELSNCORRUPTION = 10006;
    //内部错误
    public static final int EINVALIDINFO = 10007;
    //重复的node info(IP&PORT重复)
    public static final int EDUPNODELSN = 10008;
    //请求lsn==本地MAXLSN，但是时间戳不一致。
    //lsn不存在
    public static final int ELSNCORRUPT = 10009;
    //重复的server id
    public static final int EDUPSERVERID = 10010;
    //subscribe中local gid冲突
    public static final int ECONFLITNODE = 10011;
    //本地IP和GID重复
    public static final int EDUPLOCALGID = 10012;
    //等待retry
    public static final int ERETRY = 10013;

    /*
        内部集成类/解密模块 11K
     */
    //缺少解密所需fields
    public static final int EDECFIELDMISS = 11006;
    //Base64或者JSON解析错误
    public static final int EDECBJSONERR = 11007;
    //TMeta解析失败
    public static final int EMYSQLNOTCONN = 11008;

    /*
        S2S协议类错误
     */
    //会话错误
    public static final int EWRONGSESSIONSTATE = 12001;
    //找不到meta memory
    public static final int ENOMETAFOUND = 12002;
    //svcid type不匹配
    public static final int EMISMATCHSVCID = 12003;
    //session存在但是会话ID与期望不同
    public static final int EMISMATCHSESSIONID = 12004;
    //服务器现在过于繁忙
    public static final int ESERVERCONGESTION = 12005;
    //找不到snapkey
    public static final int ESNAPNOTFOUND = 12006;
    //找不到syncKey对应的syncHandler
    public static final int ESYNCNOTFOUND = 12007;
    //无效snap key
    public static final int EINVALIDSNAP = 12008;
    //无效sync key
    public static final int EINVALIDSYNC = 12009;
    //radio client 在没有加集团前尝试往集团中推送消息
    public static final int EPERMISSIONDENY = 12010;
    //单一实例修改频率过快，被服务器拒绝。
    public static final int EUPDATEITSELFTOOMUCH = 12011;
    /*
        系统关键信息错误
     */
    //执行互斥错误
    public static final int EFLUSHDELAYLOGMASK = 14000;

    /**
     * These 13K codes come after the 14000 code, so the constants are not in numeric order in the
     * file. Search by value rather than by position, and check for clashes when adding a code.
     */
    public static final int EGETNULLLOCALIP = 13001;
    public static final int ESERVERINNERERROR = 13002;
    public static final int EAUTHFAILURE = 13003;
    public static final int EINVALIDFILTER = 13004;
    public static final int EWRONGSYNCCOOKIE = 13005;
    //同步请求过于频繁
    public static final int ESYNCFREQUENTLY = 13006;
}
