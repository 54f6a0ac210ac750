/*
 * Exercises reading one route record. It obtains the MemDBBusiService singleton, fetches route
 * info for key 4711 from UpayMemCache as a column map, converts it with BeanUtil, and copies each
 * column into a UpayCsysRouteInfo by hand. The test passes unless an exception occurs, and it
 * prints the IS_HISTORY value.
 */
package com.melvavio.cmupay.memdb.repository.h2db;

import com.melvavio.cmupay.memdb.UpayMemCache;
import com.melvavio.cmupay.memdb.module.UpayCsysRouteInfo;
import com.melvavio.cmupay.memdb.utils.BeanUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class MemDBBusiServiceTest {
	private MemDBBusiService service ; 
	
	@Before
	public void setUp(){
		// The first getInstance call loads the class, which builds the service and selects its
		// initial memory source.
		service = MemDBBusiService.getInstance();
	}
	@Test
	public void testCustomerGet() {
		System.out.println("----------------------------------------");
		
		Map map = UpayMemCache.getRouteInfo("4711");
		UpayCsysRouteInfo bean = (UpayCsysRouteInfo) BeanUtil.toBean(UpayCsysRouteInfo.class, map);
		UpayCsysRouteInfo entity = new UpayCsysRouteInfo();
		// SEQ_ID must arrive as BigDecimal and WEIGHT as Integer, or the casts throw
		// ClassCastException. A missing SEQ_ID throws NullPointerException.
		entity.setSeqId(((BigDecimal)map.get("SEQ_ID")).longValue());
		entity.setOrgId((String)map.get("ORG_ID"));
		entity.setRouteInfo((String)map.get("ROUTE_INFO"));
		entity.setProtocol((String)map.get("PROTOCOL"));
		entity.setReqIp((String)map.get("REQ_IP"));
		entity.setReqPort((String)map.get("REQ_PORT"));
		entity.setReqMqId((String)map.get("REQ_MQ_ID"));
		entity.setResMqId((String)map.get("RES_MQ_ID"));
		entity.setDateScale((String)map.get("DATE_SCALE"));
		entity.setMouthScale((String)map.get("MOUTH_SCALE"));
		entity.setStatus((String)map.get("STATUS"));
		entity.setWeight((Integer)map.get("WEIGHT"));
		entity.setMisc((String)map.get("MISC"));
		entity.setLastUpdOprid((String)map.get("LAST_UPD_OPRID"));
		entity.setLastUpdTime((String)map.get("LAST_UPD_TIME"));
		entity.setIsHistory((String)map.get("IS_HISTORY"));
		entity.setReserved1((String)map.get("RESERVED1"));
		entity.setReserved2((String)map.get("RESERVED2"));
		entity.setReserved3((String)map.get("RESERVED3"));
		System.out.print(entity.getIsHistory());
	}

}
