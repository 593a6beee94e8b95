package com.elbetia.ecu_r;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EcuClientTest extends EcuScreenTest {

    @After
    public void resetTimeout() {
        EcuClient.readTimeout = 15000;
    }

    @Test
    public void loadSettingsLearnsTheEcuAndItsLanguage() {
        ecu.language = "02";
        Map<String, Object> settings = new EcuClient().loadSettings();
        assertEquals("Spanish", settings.get("ecu_language"));
        assertEquals("216000012345", ComApplication.getEcuId());
        assertEquals("ECU-C-Z C1.2.9", ComApplication.getEcuVersion());
        assertEquals("ECU-C-Z", ComApplication.getEcuModel());
        assertEquals("IEEE 1547", ComApplication.getGridStandard());
    }

    @Test
    public void aWriteChangesTheNextRead() {
        assertEquals(Boolean.TRUE, new EcuClient().setLanguage("03"));
        assertEquals("French", new EcuClient().loadSettings().get("ecu_language"));
        assertEquals(Boolean.FALSE, new EcuClient().setLanguage("09"));
    }

    @Test
    public void maxPowerAndThirdPartyIdsAreTwoProtocolsDespiteTheSameCode() {
        List<Map<String, String>> all = new ArrayList<>();
        Map<String, String> limit = new HashMap<>();
        limit.put("power_set", "250.5");
        all.add(limit);
        assertEquals("0", new EcuClient().sendMaxPowerCommand("02", all).get(0).get("result"));

        List<Map<String, Object>> devices = new ArrayList<>();
        Map<String, Object> device = new HashMap<>();
        device.put("uid", "100000000001");
        device.put("rate", 3);
        devices.add(device);
        assertEquals("set_success", new EcuClient().sendCommand("01", devices).get(0).get("uid"));

        List<Map<String, String>> powers = new EcuClient().sendMaxPowerCommand("01", new ArrayList<Map<String, String>>());
        assertEquals(6, powers.size());
        assertEquals("250", powers.get(0).get("power_set"));
        assertEquals("01", powers.get(0).get("command"));
        Map<String, Object> read = new EcuClient().sendCommand("02", new ArrayList<Map<String, Object>>()).get(0);
        assertEquals("100000000001", read.get("uid"));
        assertEquals("216000012345", read.get("ecu_id"));
    }

    @Test
    public void noReplyGivesEachCallerItsOwnFailureValue() {
        ecu.stop();
        assertTrue(new EcuClient().loadSettings().isEmpty());
        assertNull(new EcuClient().setGprsSwitch("2"));
        assertTrue(new EcuClient().getMatchData().isEmpty());
        assertTrue(new EcuClient().sendMaxPowerCommand("01", new ArrayList<Map<String, String>>()).isEmpty());
        assertNull(new EcuClient().getInverterData());
        assertEquals("-1", new EcuClient().fetchSecurityStatus("01", "", "").get(0).get("result"));
    }

    @Test
    public void anEcuThatDoesNotAnswerInTimeIsATimeout() throws Exception {
        EcuClient.readTimeout = 300;
        try (ServerSocket silent = new ServerSocket(0)) {
            EcuClient.port = silent.getLocalPort();
            assertEquals("-1", new EcuClient().queryParameters("01", "000000").get(0).get("result"));
            assertEquals("2", new EcuClient().sendRequest("{\"APS\":\"ASK\",\"Command_Id\":\"53\",\"Command\":\"1\",").get(0).get("error"));
        }
    }

    @Test
    public void aWrongEcuIdIsReportedAsSuch() {
        answerAsAnotherEcu();
        assertEquals("error_ecuid", new EcuClient().gfdiRequest("01", new ArrayList<Map<String, Object>>()).get(0).get("uid"));
        assertEquals(-2, new EcuClient().queryMemorySize());
    }
}
