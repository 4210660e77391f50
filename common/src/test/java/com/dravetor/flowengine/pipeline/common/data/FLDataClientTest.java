/*
 * Checks that FLDataClient hands out ES and HBase services keyed by project and table, caching
 * repeat requests, and that close shuts every service it handed out.
 */
package com.dravetor.flowengine.pipeline.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravetor.cess.sds.third.es.EsService;
import com.dravetor.cess.sds.third.hbase.HBaseService;

import org.junit.jupiter.api.Test;

class FLDataClientTest {

    @Test
    void handsOutServicesPerProjectAndTableUntilClosed() {
        FLDataClient client = new FLDataClient("http://127.0.0.1:1");
        EsService es = client.getEsService("p1", "users");
        HBaseService hbase = client.getHBaseService(3, "events");

        assertEquals("p1", es.getProject());
        assertEquals("users", es.getTableName());
        assertEquals(3, hbase.getProject());
        // The same project and table give back the cached instance, while a different table gives
        // a new one.
        assertSame(es, client.getEsService("p1", "users"));
        assertNotSame(es, client.getEsService("p1", "orders"));

        client.close();
        assertTrue(es.isClosed() && hbase.isClosed());
        // After close, asking for a project and table pair not requested before throws
        // NullPointerException, whether the project is given as a key or as a numeric id.
        assertThrows(NullPointerException.class, () -> client.getEsService(3, "users"));
        assertThrows(NullPointerException.class, () -> client.getHBaseService("p1", "events"));
    }
}
