-- Repository of the platform stand-in: the platform tables that the module's SQL and the stand-ins
-- use, with only the columns used, and a plain seed. The launcher runs it on an empty repository.

create table t_sysconfig (c_key varchar(255) primary key, c_value varchar, c_longvalue varchar);

create table t_restree (c_resid varchar(255) primary key, c_resname varchar(255), c_resalias varchar(255),
  c_resdesc varchar, c_pid varchar(255), c_restype varchar(255), c_order integer, c_perm varchar,
  c_extended varchar, c_customimage varchar(255), c_created timestamp, c_lastmodified timestamp);

create table t_funclist (c_funcid varchar(255) primary key, c_funcname varchar(255), c_funcalias varchar(255),
  c_funcdesc varchar, c_pfuncid varchar(255), c_order integer);
create table t_role_func (c_funcid varchar(255), c_roleid varchar(255));

create table t_user (c_userid varchar(255) primary key, c_username varchar(255) unique, c_useralias varchar(255),
  c_password varchar(255));
create table t_group (c_groupid varchar(255) primary key, c_groupname varchar(255), c_groupalias varchar(255),
  c_parentid varchar(255));
create table t_group_user (c_groupid varchar(255), c_userid varchar(255));
create table t_role (c_roleid varchar(255) primary key, c_rolename varchar(255), c_rolealias varchar(255));
create table t_user_role (c_userid varchar(255), c_roleid varchar(255));
create table t_group_role (c_groupid varchar(255), c_roleid varchar(255));
create table t_userconfig (c_userid varchar(255), c_key varchar(255), c_value varchar);

create table t_datasource (c_datasrcid varchar(255) primary key, c_datasrcname varchar(255), c_datasrcalias varchar(255),
  c_datasrcdesc varchar, c_drivertype varchar(64), c_driver varchar(255), c_url varchar, c_user varchar(255),
  c_password varchar(255), c_maxconn integer, c_transisolation integer, c_validationquery varchar(255),
  c_validationquerymethod varchar(64), c_dbcharset varchar(64), c_dbtocharset varchar(64), c_authtype varchar(64),
  c_identifierquote varchar(8));
create table t_basictable (c_btableid varchar(255) primary key, c_datasrcid varchar(255), c_name varchar(255));
create table t_basicfield (c_bfieldid varchar(255) primary key, c_btableid varchar(255), c_name varchar(255),
  c_type varchar(64));
create table t_bizobject (c_objectid varchar(255) primary key, c_themeid varchar(255), c_datasrcid varchar(255));
create table t_bizattr (c_attrid varchar(255) primary key, c_themeid varchar(255), c_objectid varchar(255),
  c_datasrcid varchar(255), c_expression varchar, c_datatype varchar(64));
create table t_parameter (c_paramid varchar(255) primary key, c_datasrcid varchar(255), c_standby varchar,
  c_default varchar, c_root varchar);
create table t_transformrule (c_id varchar(255) primary key);
create table t_filter (c_filterid varchar(255) primary key, c_filterexp varchar);
create table t_tablelink (c_tablelinkid varchar(255) primary key, c_srctableid varchar(255), c_srcfieldid varchar(255),
  c_desttableid varchar(255), c_destfieldid varchar(255), c_expression varchar);
create table t_dataset_extract_mark (c_id varchar(255) primary key, c_dest_ds_id varchar(255));
create table t_javaquerydefine (c_id varchar(255) primary key, c_name varchar(255), c_classname varchar(255),
  c_configs varchar);
create table t_javaqueryfield (c_id varchar(255) primary key, c_name varchar(255), c_alias varchar(255), c_desc varchar,
  c_queryid varchar(255), c_dataformat varchar(255), c_datatype varchar(64));

create table t_operationlog_type (c_id varchar(255) primary key, c_name varchar(255), c_alias varchar(255),
  c_desc varchar, c_pid varchar(255), c_write_log integer, c_order integer);
create table t_session (c_sessionid varchar(255) primary key, c_userid varchar(255), c_logintime timestamp);
create table t_geomaparea (c_id varchar(255) primary key, c_name varchar(255), c_namemap varchar, c_longitude double,
  c_latitude double, c_parentid varchar(255), c_filetype varchar(8));
create table t_warningstyle (c_id varchar(255) primary key, c_name varchar(255), c_number integer);

-- The SERVICE user the start-up hook runs as, an administrator (password admin) and their role.
insert into t_role values ('ADMINS', 'ADMINS', '管理员');
insert into t_user values ('SERVICE', 'SERVICE', '系统服务', null);
insert into t_user values ('ADMIN', 'admin', '管理员', 'admin');
insert into t_user_role values ('SERVICE', 'ADMINS');
insert into t_user_role values ('ADMIN', 'ADMINS');

-- The catalog roots and folders that the upgrade tasks name, as a repository holds them before 0.0.1.
insert into t_restree (c_resid, c_resname, c_resalias, c_pid, c_restype, c_order) values
  ('DEFAULT_TREENODE', 'DEFAULT_TREENODE', '资源定制', null, 'DEFAULT_TREENODE', 0),
  ('DATASOURCES', 'DATASOURCES', '数据源', null, 'DATASOURCES', 0),
  ('BUSINESS_THEMES', 'BUSINESS_THEMES', '业务主题', null, 'BUSINESS_THEMES', 0),
  ('ROW_PERMISSION', 'ROW_PERMISSION', '行权限', null, 'ROW_PERMISSION', 0),
  ('PUBLISH_THEMES', 'PUBLISH_THEMES', '发布主题', null, 'PUBLISH_THEMES', 0),
  ('PUBLIC_PAGES', 'PUBLIC_PAGES', '公共页面', null, 'PUBLIC_PAGES', 0),
  ('ADVANCED_SECURITY', 'ADVANCED_SECURITY', '公共设置', null, 'ADVANCED_SECURITY', 0),
  ('SCHEDULETASK', 'SCHEDULETASK', '计划任务', null, 'SCHEDULETASK', 0),
  ('SECURITY_MANAGER', 'SECURITY_MANAGER', '用户管理', null, 'SECURITY_MANAGER', 0),
  ('PARAMS', 'PARAMS', '参数定义', 'ADVANCED_SECURITY', 'PARAMS', 0),
  ('DATAFORMATS', 'DATAFORMATS', '数据格式', 'ADVANCED_SECURITY', 'DATAFORMATS', 0),
  ('USER_PROPERTIES', 'USER_PROPERTIES', '用户属性', 'ADVANCED_SECURITY', 'USER_PROPERTIES', 0),
  ('AP_WARNING_STYLE_SETTTING', 'AP_WARNING_STYLE_SETTTING', '告警设置', 'ADVANCED_SECURITY', 'AP_WARNING_STYLE_SETTTING', 0),
  ('TRANSFORMRULES', 'TRANSFORMRULES', '转换规则', 'ADVANCED_SECURITY', 'TRANSFORMRULES', 0),
  ('MACRO_LIBRARIES', 'MACRO_LIBRARIES', '宏代码库', 'ADVANCED_SECURITY', 'MACRO_LIBRARIES', 0),
  ('RESOURCE_PACKS', 'RESOURCE_PACKS', '宏资源包', 'ADVANCED_SECURITY', 'RESOURCE_PACKS', 0),
  ('MAPAREA_MANAGE', 'MAPAREA_MANAGE', '地图区域', 'ADVANCED_SECURITY', 'MAPAREA_MANAGE', 0),
  ('FUNCTIONS', 'FUNCTIONS', '函数列表', 'ADVANCED_SECURITY', 'FUNCTIONS', 0),
  ('TASKS', 'TASKS', '任务', 'SCHEDULETASK', 'TASKS', 0),
  ('SCHEDULES', 'SCHEDULES', '调度', 'SCHEDULETASK', 'SCHEDULES', 0),
  ('SCHEDULEMANAGE', 'SCHEDULEMANAGE', '调度管理', 'SCHEDULETASK', 'SCHEDULEMANAGE', 0);

-- The functions that the upgrade tasks find already there, and the administrators' grants of them.
insert into t_funclist (c_funcid, c_funcname, c_funcalias, c_pfuncid, c_order) values
  ('BROWSE', 'BROWSE', '浏览', null, 0),
  ('BROWSE_FLEXIBLEREPORT', 'BROWSE_FLEXIBLEREPORT', '灵活报表', 'BROWSE', 0),
  ('BROWSE_DASHBOARD', 'BROWSE_DASHBOARD', '仪表盘', 'BROWSE', 0),
  ('MANAGE', 'MANAGE', '管理', null, 0),
  ('MANAGE_SYSTEMMANAGEMENT', 'MANAGE_SYSTEMMANAGEMENT', '系统管理', 'MANAGE', 0),
  ('MANAGE_TOOLKIT', 'MANAGE_TOOLKIT', '管理工具', 'MANAGE', 0),
  ('MANAGE_USERMANAGEMENT', 'MANAGE_USERMANAGEMENT', '用户管理', 'MANAGE', 0),
  ('CUSTOM', 'CUSTOM', '自定义', null, 0),
  ('CUSTOM_DISPLAYCUSTOM', 'CUSTOM_DISPLAYCUSTOM', '展现定制', 'CUSTOM', 0),
  ('CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT', 'CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT', '灵活报表', 'CUSTOM_DISPLAYCUSTOM', 0);
insert into t_role_func values ('MANAGE_SYSTEMMANAGEMENT', 'ADMINS'), ('CUSTOM', 'ADMINS');
