package com.yy.ent.client.s2s.constants;

/**
 * Keys of S2SEnvBuilder's CONFIG; build() always sets both.
 */
public enum S2SEnvEnum {
    META_SERVER_INFO,//metaServer infos  value:List<ThriftServerInfo>
    ENABLE_INTRANET//是否启用内网  value:Boolean
}
