/*
 * Checks how EcuClient reports a failed exchange: with the ECU server stopped, each request method
 * returns its own failure value, and against a socket that never answers, a shortened read timeout
 * ends the request.
 */
package com.elbetia.ecu_r;

import java.net.ServerSocket;
import java.util.ArrayList;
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
        // readTimeout and port are static and outlive a test, so the shortened timeout is put back
        // here; the base class's setup sets port again for every test.
        EcuClient.readTimeout = 15000;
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
        // A bound socket completes connections through its backlog without accept, yet nothing on
        // it ever replies.
        try (ServerSocket silent = new ServerSocket(0)) {
            EcuClient.port = silent.getLocalPort();
            assertEquals("-1", new EcuClient().queryParameters("01", "000000").get(0).get("result"));
            assertEquals("2", new EcuClient().sendRequest("{\"APS\":\"ASK\",\"Command_Id\":\"53\",\"Command\":\"1\",").get(0).get("error"));
        }
    }
}
