-- Stand-in for Oracle Database: its own catalog (schema STANDIN) and the dictionary views (schema SYS, on every
-- session's schema search path). Run at each logon; statements end with ';' at a line end.
create schema if not exists STANDIN;
create table if not exists STANDIN.USERS (NAME varchar2(128) primary key, PASSWORD varchar2(1024));
create table if not exists STANDIN.OBJECTS (OWNER varchar2(128), OBJECT_NAME varchar2(128),
  OBJECT_TYPE varchar2(23), TEXT clob, STATUS varchar2(7) default 'VALID' not null,
  CREATED date default sysdate not null, LAST_DDL_TIME date default sysdate not null,
  primary key (OWNER, OBJECT_NAME, OBJECT_TYPE));
create schema if not exists SYS;
create or replace view SYS.ALL_OBJECTS as
select t.TABLE_SCHEMA OWNER, t.TABLE_NAME OBJECT_NAME,
  case t.TABLE_TYPE when 'VIEW' then 'VIEW' when 'SYNONYM' then 'SYNONYM' else 'TABLE' end OBJECT_TYPE,
  cast(null as date) CREATED, cast(null as date) LAST_DDL_TIME, 'VALID' STATUS
from INFORMATION_SCHEMA.TABLES t join STANDIN.USERS u on u.NAME = t.TABLE_SCHEMA
union all
select s.SEQUENCE_SCHEMA, s.SEQUENCE_NAME, 'SEQUENCE', null, null, 'VALID'
from INFORMATION_SCHEMA.SEQUENCES s join STANDIN.USERS u on u.NAME = s.SEQUENCE_SCHEMA
union all
select i.INDEX_SCHEMA, i.INDEX_NAME, 'INDEX', null, null, 'VALID'
from INFORMATION_SCHEMA.INDEXES i join STANDIN.USERS u on u.NAME = i.INDEX_SCHEMA
union all
select OWNER, OBJECT_NAME, OBJECT_TYPE, CREATED, LAST_DDL_TIME, STATUS from STANDIN.OBJECTS;
create or replace view SYS.USER_OBJECTS as
select OBJECT_NAME, OBJECT_TYPE, CREATED, LAST_DDL_TIME, STATUS from SYS.ALL_OBJECTS where OWNER = CURRENT_SCHEMA;
create or replace view SYS.ALL_TAB_COLUMNS as
select OWNER, TABLE_NAME, COLUMN_NAME,
  case T when 'TIMESTAMP' then 'TIMESTAMP(' || P || ')' when 'TIMESTAMP TZ' then 'TIMESTAMP(' || P || ') WITH TIME ZONE'
    else T end DATA_TYPE,
  case when T in ('VARCHAR2', 'CHAR', 'RAW') then L when T = 'DATE' then 7 when T = 'TIMESTAMP' then 11
    when T = 'TIMESTAMP TZ' then 13 when T in ('CLOB', 'BLOB') then 4000 when T = 'BINARY_DOUBLE' then 8
    when T = 'BINARY_FLOAT' then 4 when T in ('NUMBER', 'FLOAT') then 22 end DATA_LENGTH,
  case when H in ('NUMERIC', 'DECIMAL') then P when T = 'FLOAT' then 126 end DATA_PRECISION,
  case when H in ('NUMERIC', 'DECIMAL', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') then S end DATA_SCALE,
  NULLABLE, COLUMN_ID, DATA_DEFAULT
from (select c.TABLE_SCHEMA OWNER, c.TABLE_NAME, c.COLUMN_NAME, c.DATA_TYPE H,
    case when c.DATA_TYPE = 'CHARACTER VARYING' then 'VARCHAR2' when c.DATA_TYPE = 'CHARACTER' then 'CHAR'
      when c.DATA_TYPE = 'CHARACTER LARGE OBJECT' then 'CLOB' when c.DATA_TYPE = 'BINARY LARGE OBJECT' then 'BLOB'
      when c.DATA_TYPE = 'BINARY VARYING' then 'RAW'
      when c.DATA_TYPE = 'DOUBLE PRECISION' and c.DECLARED_DATA_TYPE = 'FLOAT' then 'FLOAT'
      when c.DATA_TYPE = 'DOUBLE PRECISION' then 'BINARY_DOUBLE' when c.DATA_TYPE = 'REAL' then 'BINARY_FLOAT'
      when c.DATA_TYPE = 'TIMESTAMP' and c.DATETIME_PRECISION = 0 then 'DATE'
      when c.DATA_TYPE = 'TIMESTAMP WITH TIME ZONE' then 'TIMESTAMP TZ'
      when c.DATA_TYPE in ('DECFLOAT', 'NUMERIC', 'DECIMAL', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') then 'NUMBER'
      else c.DATA_TYPE end T,
    c.CHARACTER_MAXIMUM_LENGTH L, coalesce(c.NUMERIC_PRECISION, c.DATETIME_PRECISION) P,
    coalesce(c.NUMERIC_SCALE, 0) S, case c.IS_NULLABLE when 'YES' then 'Y' else 'N' end NULLABLE,
    c.ORDINAL_POSITION COLUMN_ID, c.COLUMN_DEFAULT DATA_DEFAULT
  from INFORMATION_SCHEMA.COLUMNS c join STANDIN.USERS u on u.NAME = c.TABLE_SCHEMA);
create or replace view SYS.USER_TAB_COLUMNS as
select TABLE_NAME, COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE, COLUMN_ID, DATA_DEFAULT
from SYS.ALL_TAB_COLUMNS where OWNER = CURRENT_SCHEMA;
-- The APEX dictionary (see Apex.java): plain tables that users fill with SQL; no APEX_RELEASE row means APEX is not
-- installed.
create table if not exists SYS.APEX_RELEASE (VERSION_NO varchar2(50));
create table if not exists SYS.APEX_WORKSPACES (WORKSPACE_ID number(38) primary key, WORKSPACE varchar2(255) not null);
create table if not exists SYS.APEX_APPLICATIONS (WORKSPACE_ID number(38) not null,
  APPLICATION_ID number(38) primary key, APPLICATION_NAME varchar2(255), OWNER varchar2(128),
  LAST_UPDATED_BY varchar2(255), LAST_UPDATED_ON date);
create table if not exists SYS.APEX_WS_APPLICATIONS (WORKSPACE_ID number(38) not null,
  WEBSHEET_APPLICATION_ID number(38) primary key, WEBSHEET_APPLICATION_NAME varchar2(255));
create table if not exists SYS.APEX_APPL_EXPORT_COMPS (APPLICATION_ID number(38) not null,
  TYPE_NAME varchar2(255) not null, ID number(38) not null, NAME varchar2(255), LAST_UPDATED_BY varchar2(255),
  LAST_UPDATED_ON date);
create table if not exists SYS.APEX_TEAM_FEEDBACK (WORKSPACE_ID number(38) not null,
  FEEDBACK_ID number(38) primary key, FEEDBACK varchar2(4000), DEPLOYMENT_SYSTEM varchar2(255), CREATED_ON date);
create table if not exists SYS.APEX_WORKSPACE_STATIC_FILES (WORKSPACE_ID number(38) not null,
  FILE_NAME varchar2(255) not null, MIME_TYPE varchar2(255), FILE_CONTENT clob);
