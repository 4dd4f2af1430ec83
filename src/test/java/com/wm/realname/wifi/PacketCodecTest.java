/*
 * Checks the app's packet wire format and two SystemTooler helpers. A fully filled PacketData02 is
 * wrapped in a ProtocolPacket, enciphered with DataTooler, turned into bytes again and read back
 * field by field. A name too long for its slot is cut without moving the field after it.
 * SystemTooler reads a long command output to its end and gets the broadcast address from the
 * Wi-Fi DHCP lease alone. A buffer too short for PacketData01 is refused. Only the round-trip test
 * calls createKey, and it does so before any cipher call.
 */
package com.wm.realname.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.wm.realname.network.modle.PacketData01;
import com.wm.realname.network.modle.PacketData02;
import com.wm.realname.network.modle.ProtocolPacket;
import com.wm.realname.network.system.CommonVariables;
import com.wm.realname.network.system.DataTooler;
import com.wm.realname.network.system.SystemTooler;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.wm.realname.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PacketCodecTest {

    @Test
    public void packet2RoundTripsThroughTheCipher() throws Exception {
        // Called before encryData and decryptData, so both directions of the round trip below run
        // after this key setup.
        DataTooler.createKey(CommonVariables.NetBox_Product, "127.0.0.1", "20001");
        PacketData02 out = new PacketData02();
        out.realNameID = "440101199001011234";
        // A non-ASCII name checks that multi-byte text survives serialize, the cipher and the
        // String-to-bytes step unchanged.
        out.userName = "张三";
        out.roomNum = "23";
        out.sex = "1";
        out.certificateType = "1";
        out.certificateNo = "13800000000";
        out.country = "CHina";
        out.address = "CHinaGuangDong";
        out.mobileNo = "13800000000";
        out.mac = "aa-bb-cc-dd-ee-ff";
        out.ip = "127.0.0.1";
        out.remark = "remee";
        out.randomCode = "123456";
        ProtocolPacket pp = new ProtocolPacket();
        // The second byte comes back as back.type, so reading it as 2 shows the header survived
        // the cipher.
        pp.initProtocol((byte) 0, (byte) 2, out.serialize());
        // The cipher output is a String, and it is turned back into bytes with
        // CommonVariables.EncodeName, so the enciphered text must survive that charset both ways.
        String wire = DataTooler.encryData(pp.serialize());

        ProtocolPacket back = new ProtocolPacket();
        back.deserialize(DataTooler.decryptData(wire.getBytes(CommonVariables.EncodeName)));
        assertEquals(2, back.type);
        PacketData02 in = new PacketData02();
        in.deserialize(back.data);
        // Each pair holds a sent value and its received value, so one loop checks all thirteen
        // fields. A failure shows both values but not which field they came from.
        String[][] pairs = {{out.realNameID, in.realNameID}, {out.userName, in.userName}, {out.roomNum, in.roomNum},
                {out.sex, in.sex}, {out.certificateType, in.certificateType}, {out.certificateNo, in.certificateNo},
                {out.country, in.country}, {out.address, in.address}, {out.mobileNo, in.mobileNo}, {out.mac, in.mac},
                {out.ip, in.ip}, {out.remark, in.remark}, {out.randomCode, in.randomCode}};
        for (String[] p : pairs) assertEquals(p[0], p[1]);
    }

    @Test
    public void longNameIsCutToItsSlot() {
        // Only two fields are set and the rest stay null, so serialize must also cope with null
        // fields.
        PacketData02 out = new PacketData02();
        out.userName = "欧阳张王李赵刘陈杨黄周吴徐孙马朱胡郭何林"; // 40 bytes in gbk, the slot holds 32
        out.roomNum = "23";
        PacketData02 in = new PacketData02();
        in.deserialize(out.serialize());
        // 20 characters at 2 bytes each in gbk make 40 bytes. The 32-byte slot keeps the first 16
        // characters, so the cut falls on a character boundary. roomNum still reads "23", which
        // shows the next slot starts at a fixed offset.
        assertEquals("欧阳张王李赵刘陈杨黄周吴徐孙马朱", in.userName);
        assertEquals("23", in.roomNum);
    }

    @Test
    public void commandOutputIsReadToItsEnd() {
        // seq prints 1 to 20000, which is 108894 bytes: 9 lines of two bytes, 90 of three, 900 of
        // four, 9000 of five and 10001 of six. Matching the last lines with their newlines shows
        // nothing was cut or joined. The command must exist on the machine running the test.
        assertTrue(SystemTooler.getCommandResult("seq", "20000").endsWith("\n19999\n20000\n"));
        // true prints nothing, and the result is the empty string rather than null.
        assertEquals("", SystemTooler.getCommandResult("true", ""));
    }

    @Test
    public void broadcastAddressComesFromTheWifiLeaseWithoutGetprop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo lease = new DhcpInfo();
        lease.ipAddress = 0x0501A8C0; // 192.168.1.5, low byte first
        lease.netmask = 0x00FFFFFF; // 255.255.255.0
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(lease);
        assertEquals("192.168.1.255", SystemTooler.getBroadcastAddress(app).getHostAddress());
    }

    @Test
    public void shortPacket1IsRefused() {
        // 135 bytes is too short, so deserialize must return false instead of reading past the
        // end.
        assertFalse(new PacketData01().deserialize(new byte[135]));
    }
}
