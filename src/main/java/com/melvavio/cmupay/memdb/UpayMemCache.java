/*
 * Static lookup helpers that run fixed, parameterized SQL against the in-memory database through
 * MemDBBusiService.getInstance().customerGet and reshape the result. Most lookups come in pairs.
 * One form returns the first row as a Map, or null when the result is null or empty. The other
 * passes the raw result to extractStringValue, which returns one column of that first row as a
 * String. The class keeps no mutable state besides its SQL string constants, so each call goes
 * straight to the service singleton.
 */
package com.melvavio.cmupay.memdb;

import com.melvavio.cmupay.memdb.dao.service.BaseDaoService;
import com.melvavio.cmupay.memdb.repository.h2db.MemDBBusiService;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpayMemCache {
    private static final Log logger = LogFactory.getLog(UpayMemCache.class);
    
    //##############################################################################SQL语句维护

    /*
     * 获取路由信息
     */
    private static String  QUERY_ROUTE_INFO="select * from UPAY_CSYS_ROUTE_INFO where is_history='00' and status='00' and org_id=?";
    
    /*
     * 查询KEY值维护表
     */
    private static String  QUERY_ORG_CODE="select * from UPAY_CSYS_ORG_CODE where is_history='00' and status='00' and org_id=?";
	/*
	 * 查询多个KEY值维护表
	 */
	private static String  QUERY_ORG_CODE_IN="select * from UPAY_CSYS_ORG_CODE where is_history='00' and status='00' and org_id in ";
	
	/*
	 * 渠道交易配置表
	 */
	private static String  QUERY_ORG_TRANS_CODE="select * from UPAY_CSYS_ORG_TRANS_CODE where is_history='00' and status='00'and org_id=?and trans_code=?";
	
	
	/*
	 * 根据请求方渠道、被请求方渠道查询
	 */
	
	private static String  QUERY_ORG_MAPTRANS_CODE="select * from UPAY_CSYS_ORG_MAP_TRANS_CODE where is_history='00' and status='00' and req_org_id=? and rcv_org_id=? ";
	
	/*
	 * 新老接口系统交易码对照表
	 */
	private static String  QUERY_TRANS_CODE_A="select * from UPAY_CSYS_TRANS_CODE where req_activity_code=?";
	/**
	 * Chosen by getTransCode when key1 is non-empty; it matches on both bip code and activity
	 * code, while QUERY_TRANS_CODE_A matches on activity code alone.
	 */
	private static String  QUERY_TRANS_CODE_B="select * from UPAY_CSYS_TRANS_CODE where req_bip_code=? and req_activity_code=?";
	
	/**
	 * Joins the two tables on LD_AREA_CD and binds the first 7 characters of a mobile number to
	 * MSISDN_AREA_ID. distinct collapses rows that share one PROV_CD.
	 */
	private static String  QUERY_FIND_PROVICE="select distinct(B.PROV_CD) from UPAY_CSYS_IMSI_LD_CD A,UPAY_CSYS_LD_AREA_CD_PROV_EXT B where A.LD_AREA_CD = B.LD_AREA_CD and MSISDN_AREA_ID =?";
	/**
	 * Parameters are the platform code, then the error code. Only rows with err_flag '0' are seen.
	 */
	private static String  QUERY_CRM_ERR_CODE="select * from UPAY_CSYS_CRM_OUTER_ERRCD where err_flag='0' and platform_cd=? and err_code=? ";
	private static String  QUERY_BANK_ERR_CODE="select * from UPAY_CSYS_BANK_OUTER_ERRCD where err_flag='0' and platform_cd=? and err_code=?";
	
	
	
	/**
	 * The three SYS_MAP_INFO queries read the same table, each matching key1 against a different
	 * column: sys_cd, duns_cd or area_cd.
	 */
	private static String  QUERY_SYS_MAP_INFO_SYS_CD="select * from UPAY_CSYS_SYS_MAP_INFO where  sys_cd=?";
	private static String  QUERY_SYS_MAP_INFO_DUNS_CD="select * from UPAY_CSYS_SYS_MAP_INFO where  duns_cd=?";
	private static String  QUERY_SYS_MAP_INFO_PROV_CD="select * from UPAY_CSYS_SYS_MAP_INFO where  area_cd=?";
	/**
	 * DICT_CODE filters on dict_status '00' while DICT_INFO filters on '0', so the two status
	 * codes are not interchangeable.
	 */
	private static String  QUERY_UPAY_CSYS_DICT_CODE="select * from UPAY_CSYS_DICT_CODE where  dict_status='00' and dict_id=?";
	private static String  QUERY_UPAY_CSYS_DICT_INFO="select * from UPAY_CSYS_DICT_INFO where  dict_status='0' and dict_id=?";
	/**
	 * Takes no parameters and sorts by last_upd_time descending, so the first row is the most
	 * recently updated active entry.
	 */
	private static String  QUERY_UPAY_CSYS_TMALL_EMERGENCY=" select * from UPAY_CSYS_TMALL_EMERGENCY_INFO where is_his='0' order by last_upd_time DESC";
		
	
	/**
	 * 按SQL查询内存数据库
	 * @param SQL
	 */
	public static List get(String SQL){
		// The explicit Object[] cast passes null as the whole parameter array rather than as a
		// single null parameter value.
		return trans2List(MemDBBusiService.getInstance().customerGet(SQL,(Object[])null));
	}
	/**
	 * 按SQL及参数查询内存数据库
	 * @param SQL
	 * @param params
	 */
	public static List get(String SQL,Object... params){
		// params are forwarded in order and must line up one-to-one with the ? placeholders in
		// SQL.
		return trans2List(MemDBBusiService.getInstance().customerGet(SQL,params));
	}
	
	/**
	 * 路由信息		
	 * @param key1	orgId
	 * @return Map
	 */
	public static Map getRouteInfo(String key1){
		List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_ROUTE_INFO,key1));
		if(entry!=null && !entry.isEmpty()){
		    // When several routes match key1, only the first row is returned and the rest are
		    // ignored.
		    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
		}
		return null;
    }
	/**
	 * 根据key1, key2从map中获取对应的值
	 * @param key1
	 * @param key2
	 * @return String
	 */
	public static String getRouteInfo(String key1,String key2){
		// Returns column key2 of the first route row for org key1, or "" when nothing matches.
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_ROUTE_INFO,key1),key2);
	}

	/**
     * KEY维护表
     * @param key1
     * @return Map
     */
    public static Map getOrgCode(String key1){
        // Same first-row-or-null pattern as getRouteInfo, applied to the org code table.
        List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_ORG_CODE,key1));
        if(entry!=null && !entry.isEmpty()){
            return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
        }
        return null;
    }
    /**
     * KEY维护表
     * @param key1
     * @param key2
     * @return String
     */
    public static String getOrgCode(String key1,String key2) {
        return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_ORG_CODE,key1),key2);
    }
	

	/**
	 * 查询多个KEY值维护表
	 * @param orgIdList
	 * @return
	 */
	public static List getOgrCodeIn(List orgIdList){

        // 没有要查的org_id：不查询，与查无记录一样返回null
        if(orgIdList==null || orgIdList.isEmpty()){
            // Without this guard the SQL would still get " (?)" but have no value to bind.
            return null;
        }
        
        // Builds one placeholder per id: three ids give " (?,?,?)", which is appended to the IN
        // query.
        String listTobeQuery=" (?";
        for (int i = 1; i < orgIdList.size(); i++) {
            listTobeQuery+=",?";
        }
        listTobeQuery+=")";
        String sql=QUERY_ORG_CODE_IN+listTobeQuery;
	    // Binds the ids in list order and, unlike the single-row lookups, returns every matching
	    // row.
	    return trans2List(MemDBBusiService.getInstance().customerGet(sql,orgIdList.toArray()));
	}
	/**
	 * 获取tmall紧急情况
	 * @return
	 */
	public static String getTmallEmergency(){
		// Because of the ordering in the SQL, FLAG comes from the most recently updated emergency
		// row.
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_UPAY_CSYS_TMALL_EMERGENCY),"FLAG");
	}
		
	/**
	 * 渠道交易配置表
	 * @param key1
	 * @param key2
	 * @return Map
	 */
	public static  Map getOrgTransCode(String key1,String key2){
		
		// key1 binds org_id and key2 binds trans_code, matching the placeholder order in the SQL.
		List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_ORG_TRANS_CODE,key1,key2));
		if(entry!=null && !entry.isEmpty()){
		    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
		}
		return null;
	}

    /**
	 * 渠道交易配置表
	 * @param key1
	 * @param key2
	 * @param key3
	 * @return String
	 */
	public static String getOrgTransCode(String key1,String key2,String key3){
        // key3 names the column to read from the first matching row.
        return  extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_ORG_TRANS_CODE,key1,key2),key3);
	}

	/**
	 * 根据请求方渠道、被请求方渠道查询
	 * @param key1
	 * @param key2
	 * @return String
	 */
	public static String getOrgMapTransCode(String key1, String key2){
		// Always reads the fixed column TRANS_CODE_COLLECT for the request/receive org pair.
		return  extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_ORG_MAPTRANS_CODE,key1,key2),"TRANS_CODE_COLLECT");
	}
	
	
	
	
	//新老接口系统交易码对照表
	/**
	 * 
	 * @param key1
	 * @param key2
	 * @return Map
	 */
	public static Map getTransCode(String key1,String key2){
		// A null or empty key1 selects the activity-code-only query. For example, getTransCode("",
		// "X") runs QUERY_TRANS_CODE_A with "X", while getTransCode("B", "X") runs
		// QUERY_TRANS_CODE_B with "B", "X".
		if(key1==null || "".equals(key1)){
			
			List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_TRANS_CODE_A,key2));
			if(entry!=null && !entry.isEmpty()){
			    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
			}
		}else{
			
			List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_TRANS_CODE_B,key1,key2));
			if(entry!=null && !entry.isEmpty()){
			    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
			}
			
		}
		return null;
	}
	/**
	 * 
	 * @param key1
	 * @param key2
	 * @param key3
	 * @return String
	 */
	public static String getTransCode(String key1,String key2,String key3){
		// Same key1 branching as the Map form; key3 names the column to return.
		if(key1==null || "".equals(key1)){
			return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_TRANS_CODE_A,key2),key3);
		}
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_TRANS_CODE_B,key1,key2),key3);
	}
	

	/**
	 * 通过手机归属地信息查询省份信息
	 * @param key1
	 * @param key2
	 * @return Map
	 */
	public static Map findProvinceByMobileNumber(String key1,String key2){
		// Only key1's first 7 characters are bound; "13800138000" becomes "1380013". A null key1
		// throws NullPointerException, and a key1 shorter than 7 characters throws
		// StringIndexOutOfBoundsException.
		List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_FIND_PROVICE,key1.subSequence(0, 7)));
		if(entry!=null && !entry.isEmpty()){
		    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
		}
		return null;
	}
	/**
	 * 通过手机归属地信息查询省份信息
	 * @param key1
	 * @return String
	 */
	public static String findProvinceByMobileNumber(String key1){
		// Returns the PROV_CD column of the first match, or "" when the prefix is unknown.
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_FIND_PROVICE,key1.subSequence(0, 7)),"PROV_CD");
	}
	/**
	 * crm错误码对照表
	 * @param key1
	 * @param key2
	 * @param key3
	 * @return String
	 */
	public static String getCrmErrCode(String key1,String key2,String key3){
		// key1 is the platform code, key2 the error code and key3 the column to read.
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_CRM_ERR_CODE,key1,key2),key3);
	}
	/**
	 * crm错误码对照表
	 * @param key1
	 * @param key2
	 * @return Map
	 */
	public static Map getCrmErrCode(String key1,String key2){
		
		List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_CRM_ERR_CODE,key1,key2));
		if(entry!=null && !entry.isEmpty()){
		    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
		}
		return null;
		
	}
	/**
	 * 银行错误码对照表
	 * @param key1
	 * @param key2
	 * @param key3
	 * @return String
	 */
	public static String getBankErrCode(String key1,String key2,String key3){
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_BANK_ERR_CODE,key1,key2),key3);
	}
	/**
	 * 银行错误码对照表
	 * @param key1
	 * @param key2
	 * @return Map
	 */
	public static Map getBankErrCode(String key1,String key2){
		
		// Same as the CRM lookup but against the bank error code table.
		List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_BANK_ERR_CODE,key1,key2));
		if(entry!=null && !entry.isEmpty()){
		    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
		}else{
			return null;
		}	
	}
	/**
	 * 系统信息对照表
	 * @param key1
	 * @param key2
	 * @return String
	 */
	public static String getSysCd(String key1,String key2){
		// key1 matches sys_cd; key2 names the column to return.
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_SYS_MAP_INFO_SYS_CD,key1),key2);
	}
	/**
	 * 系统信息对照表
	 * @param key1
	 * @return Map
	 */
	public static Map getSysCd(String key1){
		
		List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_SYS_MAP_INFO_SYS_CD,key1));
		if(entry!=null && !entry.isEmpty()){
		    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
		}
		return null;
	}
	/**
	 * 系统信息对照表
	 * @param key1
	 * @param key2
	 * @return String
	 */
	public static String getDunsCd(String key1,String key2){
		// key1 matches duns_cd; key2 names the column to return.
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_SYS_MAP_INFO_DUNS_CD,key1),key2);
	}
	/**
	 * 系统信息对照表
	 * @param key1
	 * @return Map
	 */
	public static Map getDunsCd(String key1){
		List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_SYS_MAP_INFO_DUNS_CD,key1));
		if(entry!=null && !entry.isEmpty()){
		    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
		}
		return null;
	}
	/**
	 * 系统信息对照表
	 * @param key1
	 * @param key2
	 * @return String
	 */
	public static String getProvCd(String key1,String key2){
		// key1 is matched against the area_cd column, not a column named prov_cd.
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_SYS_MAP_INFO_PROV_CD,key1),key2);
	}
	/**
	 * 系统信息对照表
	 * @param key1
	 * @return Map
	 */
	public static Map getProvCd(String key1){
		List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_SYS_MAP_INFO_PROV_CD,key1));
		if(entry!=null && !entry.isEmpty()){
		    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
		}
		return null;
	}
	/**
	 * 字典信息
	 * @param key1	dict_id	
	 * @param key2	列名
	 * @return String
	 */
	public static String getDictInfo(String key1,String key2){
		// key1 binds dict_id and key2 names the column; only rows with dict_status '0' are
		// considered.
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_UPAY_CSYS_DICT_INFO,key1),key2);
	}
	/**
	 * 字典信息
	 * @param key1
	 * @return Map
	 */
	public static Map getDictInfo(String key1){
		
		List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_UPAY_CSYS_DICT_INFO,key1));
		if(entry!=null && !entry.isEmpty()){
		    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
		}else{
			return null;
		}
		
	}
	/**
	 * 字典配置信息
	 * @param key1
	 * @param key2
	 * @return String
	 */
	public static String getDictCode(String key1,String key2){
		// Reads from DICT_CODE, where the active status is '00'.
		return extractStringValue(MemDBBusiService.getInstance().customerGet(QUERY_UPAY_CSYS_DICT_CODE,key1),key2);
	}
	/**
	 * 字典配置信息
	 * @param key1
	 * @return Map
	 */
	public static Map getDictCodea(String key1){
		
		List entry=trans2List(MemDBBusiService.getInstance().customerGet(QUERY_UPAY_CSYS_DICT_CODE,key1));
		if(entry!=null && !entry.isEmpty()){
		    return (Map)entry.get(BaseDaoService.FIRST_RECORD_INDEX);
		}else{
			return null;
		}	
	}

	private static String extractStringValue1(Object source) {

		String mapValue = "";

		if (source != null) {
		    List temp=(List) source;
		    if (!temp.isEmpty())
		    {
		    		
		    	mapValue = String.valueOf(temp.get(BaseDaoService.FIRST_RECORD_INDEX));
		    }

		}	
		return mapValue;
	}
	
	/**
	 * Only casts. A non-List result would throw ClassCastException, and null passes through, which
	 * is why callers check for null before indexing.
	 */
	private static List trans2List(Object beTran) {
		if (beTran!=null) {
			return (List)beTran;
		}
		return null;
	 }

	
	private static  String trans(Object bean){
		if (bean!=null) {
			return bean.toString();
		}
		return null;
	}
	
	/**
	 * Returns "" when source is null or empty. Otherwise it returns String.valueOf of the key
	 * column in the first row, which gives the text "null" when that column is missing or holds
	 * null. Keys are matched by exact Map.get, so the case must match the row's keys, as in "FLAG"
	 * or "PROV_CD".
	 */
	private static String extractStringValue(Object source,String key) {

		String mapValue = "";

		if (source != null) {
		    List temp=(List) source;
		    if (!temp.isEmpty())
		    {
		    	Map lsMap=(Map)temp.get(BaseDaoService.FIRST_RECORD_INDEX);
		    		
		    	mapValue = String.valueOf(lsMap.get(key));
		    }else
			{
		    	return "";
			}

		}	
		return mapValue;
	}
	
private static String extractStringValue2(Object source,String key) {

		
		String mapValue = "";

		if (source != null) {
		    List temp=(List) source;
		    if (!temp.isEmpty())
		    {
		    	Map lsMap=(Map)temp.get(BaseDaoService.FIRST_RECORD_INDEX);
		    		
		    	mapValue = String.valueOf(lsMap.get(key));
		    }else
			{
		    	return "";
			}
		}	
		return mapValue;
	}
	
}
