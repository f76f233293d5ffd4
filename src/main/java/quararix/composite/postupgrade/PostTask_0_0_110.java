/*
 * Runs three repository migration steps in order. First it normalizes the QuararixUnionDB data
 * source's name, quoting, validation query and labels. Next, if QuararixCache points at one of the
 * recognized default URLs and no copy exists yet, it clones that source under QuararixUnionDB,
 * registers it in the catalog tree and relabels the copy's node. Last it shortens two-part schema
 * aliases. Only the last step's failures are caught and turned into a false result.
 */
package quararix.composite.postupgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ResourceTreeNode;
import quararix.catalogtree.ResourceTreeNodeDAO;
import quararix.freequery.catalogtree.FreeQueryCatalogTreeHelper;
import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.DataSourceDAO;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.net.sf.json.JSONObject;
import quararix.repository.HibernateUtil;
import quararix.util.CatalogElementType;
import quararix.util.DbUtil;
import quararix.util.StringUtil;

/**
 * Post-upgrade task with several steps. It reconfigures the QuararixUnionDB data source, copies a
 * default QuararixCache source under it, and shortens schema aliases. getNewVersion reports the
 * version reached after this task.
 */
public class PostTask_0_0_110 extends BasePostTask
{
    /**
     * Used only to report a failure during the schema-alias rewrite.
     */
    private static final Logger LOG = Logger.getLogger(PostTask_0_0_110.class);

    /**
     * Returns true when every step completes. An exception in the data-source or tree steps is not
     * caught here and reaches the caller.
     */
    @Override
    public boolean doUpgrade() {
        DataSourceDAO dataSourceDAO = FreeQueryDAOFactory.getDataSourceDAO();
        // A null result skips the whole reconfiguration block, so an install without this source
        // is left unchanged.
        DataSource ds = dataSourceDAO.load("DS.QuararixUnionDB");
        // 因为修升级老数据，所以需要进行重命名
        if (ds != null) {
            if(!ds.getName().equals("QuararixUnionDB"))
            {
                ds.setName("QuararixUnionDB");
            }
            ds.setIdentifierQuoteString("\"");
            ds.setValidationQuery("SELECT 1");
            ds.setDesc(quararix.util.StringUtil.getLanguageValue("QuararixUnionDB"));
            ds.setAlias(quararix.util.StringUtil.getLanguageValue("QuararixUnionDB"));
            // The URL is replaced only while it still equals the unedited template with
            // angle-bracket placeholders. Any URL a user has set is kept, together with its user
            // and password.
            if("jdbc:presto://<servername>:38080/<database>".equals(ds.getUrl())){
                ds.setUrl("jdbc:presto://quararix-unionserver:48080/");
                ds.setUser("root");
                ds.setPassword("");
            }
            // The catalog node is a separate record, so after saving the source, its alias and
            // description are patched there through a JSON object holding just those two keys.
            dataSourceDAO.save(ds);
            JSONObject obj = new JSONObject();
            obj.put("alias", quararix.util.StringUtil.getLanguageValue("QuararixUnionDB"));
            obj.put("desc", quararix.util.StringUtil.getLanguageValue("QuararixUnionDB"));
            CatalogTreeModule.getInstance().updateCatalogNode("DS.QuararixUnionDB", obj.toString(), null);
        }
        // 数据迁移
        DataSource existds = dataSourceDAO.load("DS.QuararixUnionDB.QuararixCache");
        // The source counts as a default install either when it has this exact URL or when it has
        // one of the unionbase URL prefixes checked below.
        DataSource dataSource= dataSourceDAO.load("DS.QuararixCache");
        boolean defaultDatasourceFlag = false;
        if(dataSource != null && "jdbc:quararix:ch://quararix-mpp:8123/default".equals(dataSource.getUrl())){
            defaultDatasourceFlag = true;
        }
        // The empty check guards the startsWith calls. The equals above is already null-safe
        // because it is called on the literal.
        if(dataSource != null && !StringUtil.isNullOrEmpty(dataSource.getUrl()) &&
                (dataSource.getUrl().startsWith("jdbc:mysql://quararix-infobright:5029/unionbase")
                || dataSource.getUrl().startsWith("jdbc:mysql://localhost:5029/unionbase"))){
            defaultDatasourceFlag = true;

        }

        // existds has the id the copy would get, so a rerun after a successful copy finds it and
        // skips this block.
        if(existds == null && dataSource != null && defaultDatasourceFlag){
            DataSource saveds = new DataSource();
            // Example: id "DS.QuararixCache" splits into ["DS", "QuararixCache"], giving
            // "DS.QuararixUnionDB.QuararixCache". This is the id of existds.
            saveds.setId("DS.QuararixUnionDB." + dataSource.getId().split("\\.")[1]);
            // The name gets the same prefix as the id, so a source named "QuararixCache" yields
            // "QuararixUnionDB.QuararixCache".
            saveds.setName("QuararixUnionDB."+dataSource.getName());
            saveds.setDriver(dataSource.getDriver());
            saveds.setDesc(dataSource.getDesc());
            saveds.setDbCharset(dataSource.getDbCharset());
            saveds.setDbToCharset(dataSource.getDbToCharset());
            saveds.setUrl(dataSource.getUrl());
            saveds.setUser(dataSource.getUser());
            saveds.setDriverType(dataSource.getDriverType());
            saveds.setMaxConnection(dataSource.getMaxConnection());
            saveds.setValidationQuery(dataSource.getValidationQuery());
            saveds.setPassword(dataSource.getPassword());
            saveds.setTransactionIsolation(dataSource.getTransactionIsolation());
            saveds.setValidationQueryMethod(dataSource.getValidationQueryMethod());
            saveds.setAuthenticationType(dataSource.getAuthenticationType());
            saveds.setIdentifierQuoteString(dataSource.getIdentifierQuoteString());
            // Alias is the one field not copied from the source; it gets the localized label
            // instead.
            saveds.setAlias(StringUtil.getLanguageValue("quararixCache"));
            // 保存新数据源
            FreeQueryDAOFactory.getDataSourceDAO().save(saveds);
            // 保存数据源元素
            FreeQueryCatalogTreeHelper.getInstance().createDataSource("DS.QuararixUnionDB", saveds, CatalogElementType.DATASOURCE.name());
            // Pushes the pending session changes after the DAO save and the tree registration,
            // ahead of the node lookup below.
            FreeQueryDAOFactory.getDataSourceDAO().flush();
        }

        // Runs whether or not the copy was made just now. The node is relabeled only while its
        // alias is still the literal "QuararixCache", so a localized or user-set alias stays.
        ResourceTreeNode resDS = (ResourceTreeNode) ResourceTreeNodeDAO.getInstance().load("DS.QuararixUnionDB.QuararixCache");
        if (resDS != null && resDS.getAlias().equals("QuararixCache")){
            resDS.setAlias(quararix.util.StringUtil.getLanguageValue("quararixCache"));
            resDS.setDesc(quararix.util.StringUtil.getLanguageValue("quararixCache"));
            ResourceTreeNodeDAO.getInstance().update(resDS);
        }
        // 修改数据库中SmartbiUnionDB下的模式别名：别名形如a.b时改为b
        PreparedStatement pstmt = null;
        PreparedStatement pst = null;
        ResultSet resultSet = null;
        try{
            // The Hibernate session owns this connection, so the finally block releases only the
            // statements and result set.
            Connection conn = HibernateUtil.currentSession().connection();
            // The trailing % in the LIKE pattern matches any suffix after the QuararixUnionDB
            // prefix.
            String sql=" select  c_resalias, c_resid from t_restree where c_restype = 'SCHEMA' and c_resid like 'SCHEMA.QuararixUnionDB.%' ";
            pstmt = conn.prepareStatement(sql);
            resultSet = pstmt.executeQuery();
            List<String> aliases = new ArrayList<String>();
            List<String> ids = new ArrayList<String>();
            while (resultSet.next()){
                // 此处只修改SCHEMA.QuararixUnionDB.***，故需要处理下记录
                String alias = resultSet.getString(1);
                // A null or dotless alias needs no shortening.
                if(alias == null ||alias.indexOf(".") ==-1){
                    continue;
                }
                String[] parts = alias.split("\\.");
                // Only aliases that split into exactly two parts are shortened. For example
                // "QuararixUnionDB.sales" becomes "sales", while "a.b.c" splits into three parts
                // and is left as is.
                if(parts.length == 2){
                    String id = resultSet.getString(2);
                    aliases.add(parts[1]);
                    ids.add(id);
                }
            }
            // aliases and ids are filled together, so the same index refers to the same row.
            if(ids.size()>0){
                // A single UPDATE statement is reused for every row; executeBatch sends all the
                // queued rows together.
                pst = conn.prepareStatement("UPDATE t_restree SET c_resalias=? where c_resid=? ");
                for (int i = 0; i < ids.size(); i++) {
                    conn.setAutoCommit(false);
                    pst.setString(1, aliases.get(i));
                    pst.setString(2, ids.get(i));
                    pst.addBatch();
                }
                pst.executeBatch();
            }

        } catch (Exception e) {
            // The log message names the package and the version this task targets.
            LOG.error("PostTask module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        } finally {
            DbUtil.closeDBObject(resultSet, pst, null);
            DbUtil.closeDBObject(null, pstmt, null);
        }
        return true;
    }

    @Override
    public String getNewVersion()
    {
        // Names the same version as the next task class, PostTask_0_0_111.
        return "0.0.111";
    }
}
