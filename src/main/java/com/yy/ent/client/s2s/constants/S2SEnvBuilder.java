/*
 * Collects meta server addresses and config flags; build then fills in defaults and publishes them
 * into a map read through getConfig. Each setMetaServer variant resolves host names to IPs through
 * InetAddressUtils and appends one ThriftServerInfo per IP and port. Entries already present are
 * skipped, so repeated calls accumulate without duplicates. build must run before getConfig
 * returns anything: it resolves the default meta host when no servers were added, stores the
 * server list, and sets ENABLE_INTRANET to false if it is absent.
 */
package com.yy.ent.client.s2s.constants;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.yy.ent.client.s2s.core.exception.DnsException;
import com.yy.ent.client.s2s.thrift.client.factory.ThriftServerInfo;
import com.yy.ent.client.s2s.utilites.InetAddressUtils;

import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S2SEnvBuilder {
    private final static Logger LOG = LoggerFactory.getLogger(S2SEnvBuilder.class);
    /**
     * build stores this same list object in CONFIG, so servers added after build still appear in
     * the stored value.
     */
    private List<ThriftServerInfo> META_SERVER_INFOS = Lists.newArrayList();
    private Map<S2SEnvEnum, Object> CONFIG = Maps.newHashMap();

    public void setMetaServer(String hostPorts) {
        if (StringUtils.isNotBlank(hostPorts)) {
            // The input is comma-separated host or host:port entries. For example, "a:2100,b"
            // gives port 2100 for a and the default 2001 for b.
            String[] hostPortArr = hostPorts.split(",");
            if (hostPortArr != null) {
                for (String hostPort : hostPortArr) {
                    String[] hp = hostPort.split(":");
                    String host = hp[0];
                    String port = String.valueOf(S2SConstants.S2SSERVERPORT);
                    if (hp.length > 1) {
                        port = hp[1];
                    }
                    List<String> inetAddresses = InetAddressUtils.getIpListByHostName(host);
                    if (CollectionUtils.isNotEmpty(inetAddresses)) {
                        for (String inetAddress : inetAddresses) {
                            ThriftServerInfo thriftServerInfo = ThriftServerInfo.of(inetAddress + ":" + port);
                            if (!META_SERVER_INFOS.contains(thriftServerInfo)) {
                                META_SERVER_INFOS.add(thriftServerInfo);
                            }
                        }
                    } else {
                        // When the host resolves to no IPs, the raw entry string goes to
                        // ThriftServerInfo.of unchanged, so the default port chosen above is not
                        // applied.
                        ThriftServerInfo thriftServerInfo = ThriftServerInfo.of(hostPort);
                        if (!META_SERVER_INFOS.contains(thriftServerInfo)) {
                            META_SERVER_INFOS.add(thriftServerInfo);
                        }
                    }
                }
            }
        }
    }

    private void setEnableIntranet(boolean enableIntranet) {
        CONFIG.put(S2SEnvEnum.ENABLE_INTRANET, enableIntranet);
    }

    /**
     * Unlike the string variant, a host that resolves to nothing is only logged and dropped.
     */
    public void setMetaServer(List<Pair<String, Integer>> hostPorts) {
        if (CollectionUtils.isNotEmpty(hostPorts)) {
            for (Pair<String, Integer> hostPort : hostPorts) {
                List<String> inetAddresses = InetAddressUtils.getIpListByHostName(hostPort.getKey());
                if (CollectionUtils.isNotEmpty(inetAddresses)) {
                    for (String inetAddress : inetAddresses) {
                        ThriftServerInfo thriftServerInfo = ThriftServerInfo.of(inetAddress + ":" + hostPort.getValue());
                        if (!META_SERVER_INFOS.contains(thriftServerInfo)) {
                            META_SERVER_INFOS.add(thriftServerInfo);
                        }
                    }
                } else {
                    LOG.warn("can not get ip list from hostName(" + hostPort.getKey() + ")");
                }
            }
        }
    }

    public void build() throws DnsException {
        // Falls back to the default meta host and port only when no server has been added. If that
        // host also resolves to nothing, DnsException is thrown and CONFIG is left unchanged.
        if (CollectionUtils.isEmpty(this.META_SERVER_INFOS)) {
            List<String> inetAddresses = InetAddressUtils.getIpListByHostName(S2SConstants.S2SHOSTNAME);
            if (CollectionUtils.isNotEmpty(inetAddresses)) {
                for (String inetAddress : inetAddresses) {
                    ThriftServerInfo thriftServerInfo = ThriftServerInfo.of(inetAddress + ":" + S2SConstants.S2SSERVERPORT);
                    if (!META_SERVER_INFOS.contains(thriftServerInfo)) {
                        META_SERVER_INFOS.add(thriftServerInfo);
                    }
                }
            } else {
                throw new DnsException("can not get ip list from hostName(" + S2SConstants.S2SHOSTNAME + ")");
            }
        }
        this.CONFIG.put(S2SEnvEnum.META_SERVER_INFO, this.META_SERVER_INFOS);
        // A value that is already present is kept; otherwise this defaults to false.
        if (!this.CONFIG.containsKey(S2SEnvEnum.ENABLE_INTRANET)) {
            this.CONFIG.put(S2SEnvEnum.ENABLE_INTRANET, false);
        }
    }

    //TODO 校验传入的值
    public Object getConfig(S2SEnvEnum key) {
        // Returns null for any key before build has run.
        return this.CONFIG.get(key);
    }
}
