-- Tables the framework reads and writes, applied to the replacement database on connect.
create table if not exists cc_error_info(error_num number(10), lang_type varchar2(20), error_cat varchar2(100),
  error_lev varchar2(20), error_for_user varchar2(500), error_for_tech varchar2(1000), handle_method varchar2(2000));
create table if not exists cc_pub_param(param_type varchar2(50), param_name varchar2(50), param_sts varchar2(20),
  param_ext varchar2(100), param_value varchar2(500));
create table if not exists cc_business_log(call_seq varchar2(50), account_nbr varchar2(50), start_time date,
  end_time date, deal_sts varchar2(1));
create table if not exists cc_service_info(service_name varchar2(100), extern_name varchar2(100), extern_key varchar2(100),
  remark varchar2(500), service_type varchar2(20), default_vox varchar2(100), pool_name varchar2(100),
  reserved varchar2(100), extern_function_id varchar2(100));
create table if not exists cc_service_input(code varchar2(50), service_name varchar2(100), extern_code varchar2(50),
  input_mean varchar2(200), input_width number(10), input_index number(10), input_type varchar2(20), child_input varchar2(100));
create table if not exists cc_service_result(service_name varchar2(100), code varchar2(50), extern_code varchar2(50),
  result_mean varchar2(200), result_index number(10), result_width number(10), result_type varchar2(20),
  need_decode varchar2(1), child_result varchar2(100), txt_type number(10), local_po number(10));
create table if not exists cc_service_result_code(service_name varchar2(100), result_code varchar2(50), result_vox varchar2(100),
  next_flow varchar2(100), result_value varchar2(100), result_mean varchar2(200));
create table if not exists cc_service_result_decode(service_name varchar2(100), code varchar2(50), value varchar2(200),
  filed_code varchar2(50));
create table if not exists cc_service_auto(service_name varchar2(100), auto_idx number(10), position_name varchar2(100),
  row_idx number(10), col_idx number(10), filter_type number(10), filter_col_idx number(10), filter_content varchar2(200),
  prefix_vox varchar2(100), suffix_vox varchar2(100), need_decode varchar2(1), remark varchar2(200),
  play_zero_vox varchar2(1), voice_type number(10));
create table if not exists cc_service_auto_decode(service_name varchar2(100), auto_idx varchar2(20), code varchar2(50),
  voice varchar2(100), filed_code varchar2(50));
create table if not exists cc_service_print(service_name varchar2(100), print_idx number(10), print_name varchar2(100),
  print_width number(10), position_name varchar2(100), col_idx number(10), prefix_txt varchar2(100), suffix_txt varchar2(100),
  need_decode varchar2(1), remark varchar2(200), is_title varchar2(1), row_idx number(10), config_type number(10),
  filter_content varchar2(200));
-- rowid stands in for Oracle's row address, which Bean_tmp reads and updates by
create table if not exists tmp(id number(10), txt clob, small_txt varchar2(200), dt date,
  rowid varchar2(36) default cast(random_uuid() as varchar2(36)));
create table if not exists test(a1 number(10), a2 number(10), a3 number(10), t1 date, t2 date, t3 date,
  s1 varchar2(100), s2 varchar2(100), s3 varchar2(100));
create table if not exists test2(id number(10), txt clob);
create table if not exists service_log(service_name varchar2(100), ip varchar2(50));
-- The data dictionary views and built-ins of the Oracle server that the code reads
create view if not exists user_col_comments as select table_name, column_name, remarks comments
  from information_schema.columns where table_schema = schema();
create view if not exists user_tab_comments as select table_name, remarks comments
  from information_schema.tables where table_schema = schema();
create schema if not exists dbms_lob;
create alias if not exists dbms_lob.getlength as $$
Long getlength(String s) { return s == null ? null : (long) s.length(); } $$;
create alias if not exists dbms_lob.substr as $$
String substr(String s, int amount, int offset) {
  return s == null || offset > s.length() ? null : s.substring(offset - 1, Math.min(s.length(), offset - 1 + amount)); } $$;
create alias if not exists empty_clob as $$
java.sql.Clob emptyClob(java.sql.Connection con) throws java.sql.SQLException { return con.createClob(); } $$;
