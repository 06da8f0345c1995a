-- Stand-in for Oracle Database: the APEX dictionary as plain tables in schema SYS (on every session's schema search
-- path), which users fill with SQL. No row in APEX_RELEASE means APEX is not installed. Run at each logon.
create table if not exists SYS.APEX_RELEASE (VERSION_NO varchar2(50));
create table if not exists SYS.APEX_WORKSPACES (WORKSPACE_ID number(38) primary key, WORKSPACE varchar2(255) not null);
create table if not exists SYS.APEX_APPLICATIONS (WORKSPACE_ID number(38) not null, APPLICATION_ID number(38) primary key,
  APPLICATION_NAME varchar2(255), OWNER varchar2(128), LAST_UPDATED_BY varchar2(255), LAST_UPDATED_ON date);
create table if not exists SYS.APEX_WS_APPLICATIONS (WORKSPACE_ID number(38) not null,
  WEBSHEET_APPLICATION_ID number(38) primary key, WEBSHEET_APPLICATION_NAME varchar2(255));
create table if not exists SYS.APEX_APPL_EXPORT_COMPS (APPLICATION_ID number(38) not null, TYPE_NAME varchar2(255) not null,
  ID number(38) not null, NAME varchar2(255), LAST_UPDATED_BY varchar2(255), LAST_UPDATED_ON date);
create table if not exists SYS.APEX_TEAM_FEEDBACK (WORKSPACE_ID number(38) not null, FEEDBACK_ID number(38) primary key,
  FEEDBACK varchar2(4000), DEPLOYMENT_SYSTEM varchar2(255), CREATED_ON date);
create table if not exists SYS.APEX_WORKSPACE_STATIC_FILES (WORKSPACE_ID number(38) not null, FILE_NAME varchar2(255) not null,
  MIME_TYPE varchar2(255), FILE_CONTENT clob);
