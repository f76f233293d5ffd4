/*
 * doUpgrade never touches the connection and always reports success. getNewVersion gives 0.0.21,
 * one patch above the class name.
 */
package quararix.composite.upgrade;

import java.sql.Connection;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * 该类名称为升级过程中的类名称，其构成必须满足格式
 * UpgradeTask_x_y_z
 * x：版本号中的主版本号
 * y：版本号中的次版本号
 * z：版本号中的补丁版本号
 * 此方法只更新版本号,不做其他任何操作
 */
public class UpgradeTask_0_0_20 extends UpgradeTask
{  

    @Override
    public boolean doUpgrade(Connection conn, DBType type)
    {
        return true;
    }

    @Override
    public String getNewVersion()
    {
        return "0.0.21";
    }
}
