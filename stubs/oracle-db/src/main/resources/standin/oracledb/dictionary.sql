-- Stand-in for Oracle Database: its own catalog (schema STANDIN) and the dictionary views (schema SYS, on every
-- session's schema search path). Run at each logon; statements end with ';' at a line end.
create schema if not exists STANDIN;
create table if not exists STANDIN.USERS (NAME varchar2(128) primary key, PASSWORD varchar2(1024));
create table if not exists STANDIN.OBJECTS (OWNER varchar2(128), OBJECT_NAME varchar2(128),
  OBJECT_TYPE varchar2(23), TEXT clob, STATUS varchar2(7) default 'VALID' not null,
  CREATED date default sysdate not null, LAST_DDL_TIME date default sysdate not null,
  primary key (OWNER, OBJECT_NAME, OBJECT_TYPE));
-- The ORDS dictionary (see Ords.java): plain tables that users fill with SQL, each row under the schema it belongs
-- to; no ORDS_VERSION row means ORDS is not installed.
create schema if not exists ORDS_METADATA;
create table if not exists ORDS_METADATA.ORDS_VERSION (VERSION varchar2(50));
create table if not exists ORDS_METADATA.ORDS_SCHEMAS (PARSING_SCHEMA varchar2(128) primary key,
  PATTERN varchar2(255) not null, STATUS varchar2(8) default 'ENABLED' not null,
  AUTO_REST_AUTH varchar2(8) default 'DISABLED' not null);
create table if not exists ORDS_METADATA.ORDS_MODULES (PARSING_SCHEMA varchar2(128), NAME varchar2(255),
  URI_PREFIX varchar2(255) not null, ITEMS_PER_PAGE number(38) default 25, STATUS varchar2(16) default 'PUBLISHED' not null,
  COMMENTS varchar2(4000), primary key (PARSING_SCHEMA, NAME));
create table if not exists ORDS_METADATA.ORDS_TEMPLATES (PARSING_SCHEMA varchar2(128), MODULE_NAME varchar2(255),
  URI_TEMPLATE varchar2(600), PRIORITY number(1) default 0 not null, ETAG_TYPE varchar2(16) default 'HASH' not null,
  ETAG_QUERY varchar2(4000), COMMENTS varchar2(4000), primary key (PARSING_SCHEMA, MODULE_NAME, URI_TEMPLATE),
  foreign key (PARSING_SCHEMA, MODULE_NAME) references ORDS_METADATA.ORDS_MODULES on delete cascade);
create table if not exists ORDS_METADATA.ORDS_HANDLERS (PARSING_SCHEMA varchar2(128), MODULE_NAME varchar2(255),
  URI_TEMPLATE varchar2(600), METHOD varchar2(10), SOURCE_TYPE varchar2(30) not null, ITEMS_PER_PAGE number(38),
  MIMES_ALLOWED varchar2(255), COMMENTS varchar2(4000), SOURCE clob,
  primary key (PARSING_SCHEMA, MODULE_NAME, URI_TEMPLATE, METHOD), foreign key (PARSING_SCHEMA, MODULE_NAME, URI_TEMPLATE)
  references ORDS_METADATA.ORDS_TEMPLATES on delete cascade);
create table if not exists ORDS_METADATA.ORDS_PRIVILEGES (PARSING_SCHEMA varchar2(128), NAME varchar2(255),
  LABEL varchar2(255), DESCRIPTION varchar2(4000), COMMENTS varchar2(4000), primary key (PARSING_SCHEMA, NAME));
create table if not exists ORDS_METADATA.ORDS_PRIVILEGE_ROLES (PARSING_SCHEMA varchar2(128) not null,
  PRIVILEGE_NAME varchar2(255) not null, ROLE_NAME varchar2(255) not null, foreign key (PARSING_SCHEMA, PRIVILEGE_NAME)
  references ORDS_METADATA.ORDS_PRIVILEGES on delete cascade);
create table if not exists ORDS_METADATA.ORDS_PRIVILEGE_MODULES (PARSING_SCHEMA varchar2(128) not null,
  PRIVILEGE_NAME varchar2(255) not null, MODULE_NAME varchar2(255) not null, foreign key (PARSING_SCHEMA, PRIVILEGE_NAME)
  references ORDS_METADATA.ORDS_PRIVILEGES on delete cascade);
-- DBMS_SCHEDULER's jobs and programs (see Scheduler.java); ACTION_TYPE is JOB_TYPE or PROGRAM_TYPE.
create table if not exists STANDIN.SCHEDULER (OWNER varchar2(128), NAME varchar2(128), OBJECT_TYPE varchar2(7) not null,
  ACTION_TYPE varchar2(30), ACTION varchar2(4000), PROGRAM_NAME varchar2(261), NUMBER_OF_ARGUMENTS number default 0,
  START_DATE timestamp with time zone, REPEAT_INTERVAL varchar2(4000), END_DATE timestamp with time zone,
  JOB_CLASS varchar2(128) default 'DEFAULT_JOB_CLASS', ENABLED boolean default false, AUTO_DROP boolean default true,
  COMMENTS varchar2(240), CREATED date default sysdate not null, primary key (OWNER, NAME));
-- Object privileges (see Grants.java).
create table if not exists STANDIN.TAB_PRIVS (GRANTEE varchar2(128), OWNER varchar2(128), TABLE_NAME varchar2(128),
  PRIVILEGE varchar2(40), GRANTOR varchar2(128), GRANTABLE varchar2(3),
  primary key (GRANTEE, OWNER, TABLE_NAME, PRIVILEGE, GRANTOR));
create schema if not exists SYS;
-- With ORDS installed, its packages ORDS and ORDS_EXPORT are in schema ORDS_METADATA.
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
select s.SYNONYM_SCHEMA, s.SYNONYM_NAME, 'SYNONYM', null, null, 'VALID'
from INFORMATION_SCHEMA.SYNONYMS s where s.SYNONYM_SCHEMA in (select NAME from STANDIN.USERS union select 'PUBLIC')
union all
select OWNER, NAME, OBJECT_TYPE, CREATED, CREATED, 'VALID' from STANDIN.SCHEDULER
union all
select OWNER, OBJECT_NAME, OBJECT_TYPE, CREATED, LAST_DDL_TIME, STATUS from STANDIN.OBJECTS
union all
select 'ORDS_METADATA', p.NAME, 'PACKAGE', null, null, 'VALID' from (values ('ORDS'), ('ORDS_EXPORT')) p(NAME)
where exists (select 1 from ORDS_METADATA.ORDS_VERSION);
create or replace view SYS.USER_OBJECTS as
select OBJECT_NAME, OBJECT_TYPE, CREATED, LAST_DDL_TIME, STATUS from SYS.ALL_OBJECTS where OWNER = CURRENT_SCHEMA;
create or replace view SYS.ALL_TAB_COLS as
select OWNER, TABLE_NAME, COLUMN_NAME,
  case T when 'TIMESTAMP' then 'TIMESTAMP(' || P || ')' when 'TIMESTAMP TZ' then 'TIMESTAMP(' || P || ') WITH TIME ZONE'
    else T end DATA_TYPE, cast(null as varchar2(3)) DATA_TYPE_MOD, cast(null as varchar2(128)) DATA_TYPE_OWNER,
  case when T in ('VARCHAR2', 'CHAR', 'RAW') then L when T = 'DATE' then 7 when T = 'TIMESTAMP' then 11
    when T = 'TIMESTAMP TZ' then 13 when T in ('CLOB', 'BLOB') then 4000 when T = 'BINARY_DOUBLE' then 8
    when T = 'BINARY_FLOAT' then 4 when T in ('NUMBER', 'FLOAT') then 22 end DATA_LENGTH,
  case when H in ('NUMERIC', 'DECIMAL') or T = 'FLOAT' then P end DATA_PRECISION,
  case when H in ('NUMERIC', 'DECIMAL', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') then S end DATA_SCALE,
  NULLABLE, COLUMN_ID, length(DATA_DEFAULT) DEFAULT_LENGTH, DATA_DEFAULT, cast(null as number) NUM_BUCKETS,
  case when T in ('VARCHAR2', 'CHAR', 'CLOB') then 'CHAR_CS' end CHARACTER_SET_NAME,
  case when T in ('VARCHAR2', 'CHAR') then L end CHAR_COL_DECL_LENGTH,
  case when T in ('VARCHAR2', 'CHAR') then L else 0 end CHAR_LENGTH, case when T in ('VARCHAR2', 'CHAR') then 'B' end CHAR_USED,
  VIRTUAL_COLUMN, HIDDEN_COLUMN, DEFAULT_ON_NULL, IDENTITY_COLUMN
from (select c.TABLE_SCHEMA OWNER, c.TABLE_NAME, c.COLUMN_NAME, c.DATA_TYPE H,
    case when c.DATA_TYPE = 'CHARACTER VARYING' then 'VARCHAR2' when c.DATA_TYPE = 'CHARACTER' then 'CHAR'
      when c.DATA_TYPE = 'CHARACTER LARGE OBJECT' then 'CLOB' when c.DATA_TYPE = 'BINARY LARGE OBJECT' then 'BLOB'
      when c.DATA_TYPE = 'BINARY VARYING' then 'RAW'
      when c.DECLARED_DATA_TYPE = 'FLOAT' then 'FLOAT'
      when c.DATA_TYPE = 'DOUBLE PRECISION' then 'BINARY_DOUBLE' when c.DATA_TYPE = 'REAL' then 'BINARY_FLOAT'
      when c.DATA_TYPE = 'TIMESTAMP' and c.DATETIME_PRECISION = 0 then 'DATE'
      when c.DATA_TYPE = 'TIMESTAMP WITH TIME ZONE' then 'TIMESTAMP TZ'
      when c.DATA_TYPE in ('DECFLOAT', 'NUMERIC', 'DECIMAL', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') then 'NUMBER'
      else c.DATA_TYPE end T,
    c.CHARACTER_MAXIMUM_LENGTH L, case when c.DECLARED_DATA_TYPE = 'FLOAT' then coalesce(c.DECLARED_NUMERIC_PRECISION, 126)
      else coalesce(c.NUMERIC_PRECISION, c.DATETIME_PRECISION) end P,
    coalesce(c.NUMERIC_SCALE, 0) S, case c.IS_NULLABLE when 'YES' then 'Y' else 'N' end NULLABLE,
    c.ORDINAL_POSITION COLUMN_ID, coalesce(c.GENERATION_EXPRESSION, c.COLUMN_DEFAULT) DATA_DEFAULT,
    case c.IS_GENERATED when 'ALWAYS' then 'YES' else 'NO' end VIRTUAL_COLUMN,
    case when c.IS_VISIBLE then 'NO' else 'YES' end HIDDEN_COLUMN,
    case when c.DEFAULT_ON_NULL then 'YES' else 'NO' end DEFAULT_ON_NULL, c.IS_IDENTITY IDENTITY_COLUMN
  from INFORMATION_SCHEMA.COLUMNS c join STANDIN.USERS u on u.NAME = c.TABLE_SCHEMA);
create or replace view SYS.ALL_TAB_COLUMNS as
select OWNER, TABLE_NAME, COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE, COLUMN_ID, DATA_DEFAULT
from SYS.ALL_TAB_COLS;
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
-- A workspace with rows here is open to those schemas only; one with none, to every user.
create table if not exists SYS.APEX_WORKSPACE_SCHEMAS (WORKSPACE_ID number(38) not null, SCHEMA varchar2(128) not null);
create table if not exists SYS.APEX_WS_APPLICATIONS (WORKSPACE_ID number(38) not null,
  WEBSHEET_APPLICATION_ID number(38) primary key, WEBSHEET_APPLICATION_NAME varchar2(255));
create table if not exists SYS.APEX_APPL_EXPORT_COMPS (APPLICATION_ID number(38) not null,
  TYPE_NAME varchar2(255) not null, ID number(38) not null, NAME varchar2(255), LAST_UPDATED_BY varchar2(255),
  LAST_UPDATED_ON date);
create table if not exists SYS.APEX_TEAM_FEEDBACK (WORKSPACE_ID number(38) not null,
  FEEDBACK_ID number(38) primary key, FEEDBACK varchar2(4000), DEPLOYMENT_SYSTEM varchar2(255), CREATED_ON date);
create table if not exists SYS.APEX_WORKSPACE_STATIC_FILES (WORKSPACE_ID number(38) not null,
  FILE_NAME varchar2(255) not null, MIME_TYPE varchar2(255), FILE_CONTENT clob);
create or replace view SYS.ALL_COL_COMMENTS as
select c.TABLE_SCHEMA OWNER, c.TABLE_NAME, c.COLUMN_NAME, c.REMARKS COMMENTS
from INFORMATION_SCHEMA.COLUMNS c join STANDIN.USERS u on u.NAME = c.TABLE_SCHEMA;
create or replace view SYS.ALL_TAB_IDENTITY_COLS as
select c.TABLE_SCHEMA OWNER, c.TABLE_NAME, c.COLUMN_NAME, c.IDENTITY_GENERATION GENERATION_TYPE
from INFORMATION_SCHEMA.COLUMNS c join STANDIN.USERS u on u.NAME = c.TABLE_SCHEMA where c.IS_IDENTITY = 'YES';
-- The stand-in has no tablespaces, recycle bin nor materialized views.
create or replace view SYS.USER_USERS as
select NAME USERNAME, cast(null as varchar2(30)) DEFAULT_TABLESPACE from STANDIN.USERS where NAME = @STANDIN_USER;
create or replace view SYS.ALL_TABLES as
select t.TABLE_SCHEMA OWNER, t.TABLE_NAME, case when t.TABLE_TYPE like '%TEMPORARY' then 'Y' else 'N' end TEMPORARY,
  case t.COMMIT_ACTION when 'DELETE' then 'SYS$TRANSACTION' when 'PRESERVE' then 'SYS$SESSION' end DURATION,
  cast(null as varchar2(30)) TABLESPACE_NAME
from INFORMATION_SCHEMA.TABLES t join STANDIN.USERS u on u.NAME = t.TABLE_SCHEMA where t.TABLE_TYPE not in ('VIEW', 'SYNONYM');
create or replace view SYS.ALL_TAB_COMMENTS as
select t.TABLE_SCHEMA OWNER, t.TABLE_NAME, t.REMARKS COMMENTS
from INFORMATION_SCHEMA.TABLES t join STANDIN.USERS u on u.NAME = t.TABLE_SCHEMA;
create or replace view SYS.ALL_VIEWS as
select v.TABLE_SCHEMA OWNER, v.TABLE_NAME VIEW_NAME, replace(v.VIEW_DEFINITION, '"' || v.TABLE_SCHEMA || '".', '') TEXT,
  'N' EDITIONING_VIEW
from INFORMATION_SCHEMA.VIEWS v join STANDIN.USERS u on u.NAME = v.TABLE_SCHEMA;
create or replace view SYS.ALL_REGISTERED_MVIEWS as
select cast(null as varchar2(128)) OWNER, cast(null as varchar2(128)) NAME from DUAL where 1 = 0;
create or replace view SYS.DBA_RECYCLEBIN as
select cast(null as varchar2(128)) OBJECT_NAME from DUAL where 1 = 0;
-- Indexes by their Oracle name: one H2 makes for a primary key or unique constraint takes the constraint's name;
-- one it makes for a foreign key is left out (Oracle makes none).
create or replace view STANDIN.INDEXES as
select i.INDEX_SCHEMA OWNER, i.INDEX_NAME H2_NAME, case when i.IS_GENERATED then tc.CONSTRAINT_NAME else i.INDEX_NAME end
  INDEX_NAME, i.TABLE_NAME, case when i.INDEX_TYPE_NAME = 'INDEX' then 'NONUNIQUE' else 'UNIQUE' end UNIQUENESS
from INFORMATION_SCHEMA.INDEXES i join STANDIN.USERS u on u.NAME = i.INDEX_SCHEMA
left join INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc on tc.INDEX_SCHEMA = i.INDEX_SCHEMA and tc.INDEX_NAME = i.INDEX_NAME
  and tc.CONSTRAINT_TYPE in ('PRIMARY KEY', 'UNIQUE')
where not i.IS_GENERATED or tc.CONSTRAINT_NAME is not null;
create or replace view SYS.ALL_INDEXES as
select OWNER, INDEX_NAME, OWNER TABLE_OWNER, TABLE_NAME, UNIQUENESS, cast(null as varchar2(30)) TABLESPACE_NAME
from STANDIN.INDEXES;
create or replace view SYS.ALL_IND_COLUMNS as
select x.OWNER INDEX_OWNER, x.INDEX_NAME, x.OWNER TABLE_OWNER, x.TABLE_NAME, c.COLUMN_NAME,
  c.ORDINAL_POSITION COLUMN_POSITION, c.ORDERING_SPECIFICATION DESCEND
from STANDIN.INDEXES x join INFORMATION_SCHEMA.INDEX_COLUMNS c on c.INDEX_SCHEMA = x.OWNER and c.INDEX_NAME = x.H2_NAME;
create or replace view SYS.ALL_IND_EXPRESSIONS as
select cast(null as varchar2(128)) INDEX_OWNER, cast(null as varchar2(128)) INDEX_NAME, cast(null as number) COLUMN_POSITION,
  cast(null as varchar2(4000)) COLUMN_EXPRESSION from DUAL where 1 = 0;
create or replace view SYS.ALL_CONSTRAINTS as
select tc.CONSTRAINT_SCHEMA OWNER, tc.CONSTRAINT_NAME, case tc.CONSTRAINT_TYPE when 'PRIMARY KEY' then 'P' when 'UNIQUE'
  then 'U' when 'FOREIGN KEY' then 'R' else 'C' end CONSTRAINT_TYPE, tc.TABLE_NAME, cc.CHECK_CLAUSE SEARCH_CONDITION,
  rc.UNIQUE_CONSTRAINT_SCHEMA R_OWNER, rc.UNIQUE_CONSTRAINT_NAME R_CONSTRAINT_NAME,
  case when rc.DELETE_RULE in ('CASCADE', 'SET NULL') then rc.DELETE_RULE when rc.DELETE_RULE is not null then 'NO ACTION'
  end DELETE_RULE, 'ENABLED' STATUS, case tc.IS_DEFERRABLE when 'YES' then 'DEFERRABLE' else 'NOT DEFERRABLE' end DEFERRABLE,
  case tc.INITIALLY_DEFERRED when 'YES' then 'DEFERRED' else 'IMMEDIATE' end DEFERRED, 'VALIDATED' VALIDATED, x.INDEX_NAME
from INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc join STANDIN.USERS u on u.NAME = tc.CONSTRAINT_SCHEMA
left join INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc on rc.CONSTRAINT_SCHEMA = tc.CONSTRAINT_SCHEMA
  and rc.CONSTRAINT_NAME = tc.CONSTRAINT_NAME
left join INFORMATION_SCHEMA.CHECK_CONSTRAINTS cc on cc.CONSTRAINT_SCHEMA = tc.CONSTRAINT_SCHEMA
  and cc.CONSTRAINT_NAME = tc.CONSTRAINT_NAME
left join STANDIN.INDEXES x on tc.CONSTRAINT_TYPE <> 'FOREIGN KEY' and x.OWNER = tc.INDEX_SCHEMA and x.H2_NAME = tc.INDEX_NAME;
create or replace view SYS.ALL_CONS_COLUMNS as
select k.CONSTRAINT_SCHEMA OWNER, k.CONSTRAINT_NAME, k.TABLE_NAME, k.COLUMN_NAME, k.ORDINAL_POSITION POSITION
from INFORMATION_SCHEMA.KEY_COLUMN_USAGE k join STANDIN.USERS u on u.NAME = k.CONSTRAINT_SCHEMA
union all
select c.CONSTRAINT_SCHEMA, c.CONSTRAINT_NAME, c.TABLE_NAME, c.COLUMN_NAME, null
from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE c join STANDIN.USERS u on u.NAME = c.CONSTRAINT_SCHEMA
join INFORMATION_SCHEMA.CHECK_CONSTRAINTS cc on cc.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA
  and cc.CONSTRAINT_NAME = c.CONSTRAINT_NAME;
create or replace view SYS.ALL_SEQUENCES as
select s.SEQUENCE_SCHEMA SEQUENCE_OWNER, s.SEQUENCE_NAME, s.MINIMUM_VALUE MIN_VALUE, s.MAXIMUM_VALUE MAX_VALUE,
  s.INCREMENT INCREMENT_BY, case s.CYCLE_OPTION when 'YES' then 'Y' else 'N' end CYCLE_FLAG, 'N' ORDER_FLAG,
  s.CACHE CACHE_SIZE, s.BASE_VALUE LAST_NUMBER
from INFORMATION_SCHEMA.SEQUENCES s join STANDIN.USERS u on u.NAME = s.SEQUENCE_SCHEMA;
create or replace view SYS.ALL_TYPES as
select OWNER, OBJECT_NAME TYPE_NAME from STANDIN.OBJECTS where OBJECT_TYPE = 'TYPE';
create or replace view SYS.USER_TYPES as
select TYPE_NAME from SYS.ALL_TYPES where OWNER = CURRENT_SCHEMA;
-- A view depends on each object its text names (H2 keeps the text with names qualified and quoted).
create or replace view SYS.DBA_DEPENDENCIES as
select v.TABLE_SCHEMA OWNER, v.TABLE_NAME NAME, o.OWNER REFERENCED_OWNER, o.OBJECT_NAME REFERENCED_NAME
from INFORMATION_SCHEMA.VIEWS v join STANDIN.USERS u on u.NAME = v.TABLE_SCHEMA
join SYS.ALL_OBJECTS o on o.OBJECT_TYPE <> 'INDEX' and instr(v.VIEW_DEFINITION, '"' || o.OWNER || '"."' || o.OBJECT_NAME || '"') > 0;
-- Public synonyms are in schema PUBLIC.
create or replace view SYS.ALL_SYNONYMS as
select SYNONYM_SCHEMA OWNER, SYNONYM_NAME, SYNONYM_FOR_SCHEMA TABLE_OWNER, SYNONYM_FOR TABLE_NAME
from INFORMATION_SCHEMA.SYNONYMS s where s.SYNONYM_SCHEMA in (select NAME from STANDIN.USERS union select 'PUBLIC');
create or replace view SYS.ALL_SCHEDULER_JOBS as
select OWNER, NAME JOB_NAME, ACTION_TYPE JOB_TYPE, ACTION JOB_ACTION, NUMBER_OF_ARGUMENTS, PROGRAM_NAME, START_DATE,
  REPEAT_INTERVAL, END_DATE, JOB_CLASS, case when ENABLED then 'TRUE' else 'FALSE' end ENABLED,
  case when AUTO_DROP then 'TRUE' else 'FALSE' end AUTO_DROP, case when ENABLED then 'SCHEDULED' else 'DISABLED' end STATE,
  COMMENTS
from STANDIN.SCHEDULER where OBJECT_TYPE = 'JOB';
create or replace view SYS.USER_SCHEDULER_JOBS as
select JOB_NAME, JOB_TYPE, JOB_ACTION, NUMBER_OF_ARGUMENTS, PROGRAM_NAME, START_DATE, REPEAT_INTERVAL, END_DATE, JOB_CLASS,
  ENABLED, AUTO_DROP, STATE, COMMENTS
from SYS.ALL_SCHEDULER_JOBS where OWNER = CURRENT_SCHEMA;
create or replace view SYS.USER_SCHEDULER_PROGRAMS as
select NAME PROGRAM_NAME, ACTION_TYPE PROGRAM_TYPE, ACTION PROGRAM_ACTION, NUMBER_OF_ARGUMENTS,
  case when ENABLED then 'TRUE' else 'FALSE' end ENABLED, COMMENTS
from STANDIN.SCHEDULER where OBJECT_TYPE = 'PROGRAM' and OWNER = CURRENT_SCHEMA;
create or replace view SYS.USER_TAB_PRIVS_MADE as
select GRANTEE, TABLE_NAME, GRANTOR, PRIVILEGE, GRANTABLE from STANDIN.TAB_PRIVS where OWNER = CURRENT_SCHEMA;
