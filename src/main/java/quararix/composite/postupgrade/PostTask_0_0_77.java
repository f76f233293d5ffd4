/*
 * Makes each alias in t_geomaparea.c_namemap belong to only one area, the one fewest steps below
 * CHINA, after first setting a fixed alias list on YICHUN1. The same query runs three times on one
 * connection. The first run maps each id to its parent. The second chooses which area keeps each
 * alias. The third reads the current lists of the rows that lose aliases, and each of those rows
 * is rewritten with its own update. Returns true if every statement succeeds, or false after
 * logging an SQLException.
 */
package quararix.composite.postupgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import quararix.repository.DAOModule;

/**
 * 重复出现的别名只保留在层级最浅的区域上，其余区域的该别名被删除
 */
public class PostTask_0_0_77 extends BasePostTask {
	private static final Logger LOG = Logger.getLogger(PostTask_0_0_77.class);

	@Override
	public boolean doUpgrade() {
        Connection conn = DAOModule.getInstance().getConnection();
		PreparedStatement prep = null;
		String sql = null;
		ResultSet rs = null;
		try{
			// 手动修改
			sql = "update t_geomaparea set c_namemap = '伊春;YiChun;伊春;230700' where c_id = 'YICHUN1'";
			LOG.trace(sql);
			prep = conn.prepareStatement(sql);
			prep.executeUpdate();
			closeDBObject(null,prep);
			
			// removeMap maps an area id to the indices of its split alias list that must be
			// dropped. seqId and seqIdx record, for each alias, the area that currently keeps it
			// and its index in that area's list.
			Map<String, List<Integer>> removeMap = new HashMap<String, List<Integer>>();
			Map<String, String> seqId = new HashMap<String, String>();
			Map<String, Integer> seqIdx = new HashMap<String, Integer>();
			Map<String, String> parentMap = new HashMap<String, String>();
			sql = "select c_id, c_namemap, c_parentid from t_geomaparea";
			LOG.trace(sql);
			prep = conn.prepareStatement(sql);
			rs = prep.executeQuery();
			// All parent links are loaded first because getAreaDepth needs the whole tree before
			// any depth can be measured.
			while (rs.next()){
				String cId = rs.getString("c_id");
				String cParentid = rs.getString("c_parentid");
				parentMap.put(cId, cParentid);
			}
			closeDBObject(rs,prep);
			LOG.trace(sql);
			prep = conn.prepareStatement(sql);
			rs = prep.executeQuery();
			while (rs.next()){
				String cId = rs.getString("c_id");
				String cNamemap = rs.getString("c_namemap");
				String[] nmap = cNamemap.split(";");
				int depth = getAreaDepth(cId,parentMap);
				for (int i=0;i<nmap.length;i++){
					String n = nmap[i];
					// On a tie the area read first keeps the alias. A repeat inside the same row
					// is also dropped, since its depth equals the holder's. Example: B (depth 2)
					// lists X at index 0, then A (depth 1) lists X, so index 0 is queued for B and
					// A becomes the holder.
					if (seqId.containsKey(n) && seqIdx.containsKey(n)){
						String preId = seqId.get(n);
						int preIdx = seqIdx.get(n);
						int preDepth = getAreaDepth(preId,parentMap);
						if (depth < preDepth){
							List<Integer> removeList;
							if (removeMap.containsKey(preId)){
								removeList = removeMap.get(preId);
							}
							else{
								removeList = new ArrayList<Integer>();
								removeMap.put(preId, removeList);
							}
							removeList.add(preIdx);
							seqId.put(n, cId);
							seqIdx.put(n, i);
						}
						else{
							List<Integer> removeList;
							if (removeMap.containsKey(cId)){
								removeList = removeMap.get(cId);
							}
							else{
								removeList = new ArrayList<Integer>();
								removeMap.put(cId, removeList);
							}
							removeList.add(i);
						}
					}else{
						seqId.put(n, cId);
						seqIdx.put(n, i);
					}
				}
			}
			closeDBObject(rs,prep);
			LOG.trace(sql);
			prep = conn.prepareStatement(sql);
			rs = prep.executeQuery();
			Map<String, String> removeNamemap = new HashMap<String, String>();
			while (rs.next()){
				String cId = rs.getString("c_id");
				if (removeMap.containsKey(cId)){
					removeNamemap.put(cId, rs.getString("c_namemap"));
				}
			}
			closeDBObject(rs,prep);
			for (String id : removeMap.keySet()){
				if (removeNamemap.containsKey(id)){
					// The indices came from the same split of the same stored value, so they line
					// up. Blanked slots and any empty parts are left out when the list is
					// rejoined, so "a;b;c" with index 1 removed becomes "a;c", and removing every
					// part gives "".
					String[] nmap = removeNamemap.get(id).split(";");
					List<Integer> idx = removeMap.get(id);
					for (int i:idx){
						nmap[i] = "";
					}
					StringBuilder sb = new StringBuilder();
					for (String part : nmap){
						if (!"".equals(part)){
							sb.append(part);
							sb.append(';');
						}
					}
					String namemap;
					if (sb.length() > 0){
						namemap = sb.substring(0, sb.length() - 1);
					}else{
						namemap = "";
					}
					sql = "update t_geomaparea set c_namemap = ? where c_id = ?";
					LOG.trace(id + ":[" + removeNamemap.get(id) + "]->[" + namemap + "]");
					prep = conn.prepareStatement(sql);
					prep.setString(1, namemap);
					prep.setString(2, id);
					prep.executeUpdate();
					closeDBObject(null,prep);
				}else{
					LOG.error("CANNOT FIND ID [" + id + "] IN REMOVENMAP");
				}
			}
			
			return true;
			
		}
		catch (SQLException e) {
			LOG.error("Upgrade module '"+this.getClass().getPackage().getName()+"' to "+getNewVersion() + " fail." , e);
		}
		return false;
	}

	@Override
	public String getNewVersion() {
		return "0.0.78";
	}
	
	/**
	 * Counts parent steps up to CHINA, so an area whose grandparent is CHINA gets 2. Returns -1 if
	 * the chain ends first, and in doUpgrade that value ranks as shallower than any area that
	 * reaches CHINA.
	 */
	private int getAreaDepth(String id, Map<String,String> parentMap){
		int depth = 0;
		while(parentMap.containsKey(id)){
			id = parentMap.get(id);
			depth++;
			if ("CHINA".equals(id)){
				return depth;
			}
		}
		return -1;
	}
	
	/**
	 * Closes the result set before its statement, skips null arguments and ignores errors from
	 * either close.
	 */
	public void closeDBObject(ResultSet rs, Statement stat) {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (SQLException e) {
		}

		try {
			if (stat != null) {
				stat.close();
				stat = null;
			}
		} catch (SQLException e) {
		}
	}
}
