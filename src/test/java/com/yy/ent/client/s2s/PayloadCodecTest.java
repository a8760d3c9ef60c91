/*
 * Checks three things: that S2SCoreEntData survives a byte round trip, how S2SCoreDecoder packs
 * IPs into iplist, and that ISPCoreDecoder reads ISP ids only from type-4096 metas whose data
 * decodes.
 */
package com.yy.ent.client.s2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.ent.client.s2s.model.ISPCoreDecoder;
import com.yy.ent.client.s2s.model.S2SCoreDecoder;
import com.yy.ent.client.s2s.model.S2SCoreEntData;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * The payload codec and the ISP decoder.
 */
public class PayloadCodecTest {

    private static S2SCoreEntData data() {
        // 0xFFFFFFFF is the largest unsigned 32-bit IP, so handling it as a signed int would show
        // up as a negative value.
        return new S2SCoreEntData().writeIp(1, 0x7F000001L).writeIp(2, 0xFFFFFFFFL).writeTcpPort(8080).writeUdpPort(9090)
                .put("version", "1.0").put("weight", 5);
    }

    @Test
    public void payloadRoundTripsWithTypeAndUnsignedIpPacked() throws Exception {
        byte[] bytes = data().toByteArray();
        assertEquals(data(), S2SCoreEntData.readFromByteArray(bytes));
        // Each iplist entry is the ISP id shifted into the high 32 bits plus the unsigned IP in
        // the low 32; for example, ISP 2 with 0xFFFFFFFF gives 0x2FFFFFFFF. Sets are compared
        // because order is not asserted.
        assertEquals(new HashSet<Long>(Arrays.asList((1L << 32) | 0x7F000001L, (2L << 32) | 0xFFFFFFFFL)),
                new HashSet<Object>((java.util.List<?>) new S2SCoreDecoder().decoder(bytes).select("iplist")));
        // Bytes that do not parse yield an empty object rather than an exception.
        assertEquals(new S2SCoreEntData(), S2SCoreEntData.readFromByteArray(new byte[] {1, 2, 3}));
    }

    @Test
    public void ispTypesComeOnlyFromType4096Metas() throws Exception {
        TMeta meta = new TMeta().setType(4096).setData(data().toByteArray());
        // The ISP ids are the keys given to writeIp, 1 and 2; a different type, missing data or
        // undecodable data each give an empty set.
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), ISPCoreDecoder.getInstance().getISP(meta));
        assertTrue(ISPCoreDecoder.getInstance().getISP(meta.setType(1)).isEmpty());
        assertTrue(ISPCoreDecoder.getInstance().getISP(new TMeta().setType(4096)).isEmpty());
        assertTrue(ISPCoreDecoder.getInstance().getISP(new TMeta().setType(4096).setData(new byte[] {9})).isEmpty());
    }
}
