CREATE TABLE table_absence (
  absence_id INT NOT NULL AUTO_INCREMENT,
  comments LONGTEXT NULL,
  start_date DATETIME NULL,
  status INT NULL,
  stop_date DATETIME NULL,
  type INT NULL,
  user_id INT NULL,
  PRIMARY KEY (absence_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_agent (
  agent_id INT NOT NULL AUTO_INCREMENT,
  agent_description LONGTEXT NULL,
  agent_name VARCHAR(255) NULL,
  agent_os VARCHAR(255) NULL,
  folder_id INT NULL,
  last_keepalive BIGINT NULL,
  last_user_name VARCHAR(255) NULL,
  last_work BIGINT NULL,
  PRIMARY KEY (agent_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_asset (
  asset_id INT NOT NULL AUTO_INCREMENT,
  asset_name VARCHAR(255) NULL,
  folder_id INT NULL,
  PRIMARY KEY (asset_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_asset_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  asset_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_asset_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_asset_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_asset_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  asset_description LONGTEXT NULL,
  asset_id INT NULL,
  asset_type_id INT NULL,
  cost DOUBLE NULL,
  cost_unit INT NULL,
  date_submitted DATETIME NULL,
  revision INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_asset_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_attr_boolean (
  attr_boolean_id INT NOT NULL AUTO_INCREMENT,
  attr_boolean_name VARCHAR(255) NULL,
  dynamic INT NULL DEFAULT 0,
  PRIMARY KEY (attr_boolean_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_attr_integer (
  attr_integer_id INT NOT NULL AUTO_INCREMENT,
  attr_integer_name VARCHAR(255) NULL,
  dynamic INT NULL DEFAULT 0,
  attr_integer_normal_values LONGTEXT NULL,
  PRIMARY KEY (attr_integer_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_attr_string (
  attr_string_id INT NOT NULL AUTO_INCREMENT,
  attr_string_name VARCHAR(255) NULL,
  dynamic INT NULL DEFAULT 0,
  attr_string_normal_values LONGTEXT NULL,
  PRIMARY KEY (attr_string_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_camp (
  campaign_id INT NOT NULL AUTO_INCREMENT,
  campaign_description LONGTEXT NULL,
  campaign_name VARCHAR(255) NULL,
  folder_id INT NULL,
  locked INT NULL DEFAULT 0,
  parallel_execution INT NULL,
  PRIMARY KEY (campaign_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_camp_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  campaign_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_camp_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_camp_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_case (
  case_id INT NOT NULL AUTO_INCREMENT,
  locked INT NULL DEFAULT 0,
  rcase_id INT NULL,
  reusable INT NULL DEFAULT 0,
  test_id INT NULL,
  testcase_auth_completed INT NULL,
  testcase_dev_completed INT NULL,
  testcase_index INT NULL,
  testcase_name VARCHAR(255) NULL,
  PRIMARY KEY (case_id),
  CONSTRAINT case_UK_1 UNIQUE (case_id, test_id, testcase_index)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_case_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  case_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_case_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_case_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_case_case_data (
  case_id INT NULL,
  data_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_case_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  revision INT NULL,
  testcase_steps LONGTEXT NULL,
  testcase_description LONGTEXT NULL,
  additional_info LONGTEXT NULL,
  editor_type INT NULL,
  date_submitted DATETIME NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_case_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_case_param_boolean (
  case_id INT NULL,
  param_boolean_id INT NULL,
  testcase_param_boolean_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_case_param_integer (
  case_id INT NULL,
  param_integer_id INT NULL,
  testcase_param_integer_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_case_param_string (
  case_id INT NULL,
  param_string_id INT NULL,
  testcase_param_string_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_category (
  category_id INT NOT NULL AUTO_INCREMENT,
  category_envDesc LONGTEXT NULL,
  category_jarName VARCHAR(255) NULL,
  category_name VARCHAR(255) NULL,
  PRIMARY KEY (category_id)
) ENGINE=InnoDB AUTO_INCREMENT=2 DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_category_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  category_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_category_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_category_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_category_stat (
  category_id INT NULL,
  date_submitted DATETIME NULL,
  nb_cases INT NULL,
  nb_cases_authored INT NULL,
  nb_cases_developed INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_change (
  entry_id INT NOT NULL AUTO_INCREMENT,
  action INT NULL,
  date_submitted DATETIME NULL,
  id INT NULL,
  information LONGTEXT NULL,
  type INT NULL,
  user_id INT NULL,
  PRIMARY KEY (entry_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_channel (
  channel_id INT NOT NULL AUTO_INCREMENT,
  channel_description LONGTEXT NULL,
  channel_name VARCHAR(255) NULL,
  PRIMARY KEY (channel_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_channel_page (
  channel_id INT NULL,
  page_id INT NULL,
  page_index INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_comment (
  entry_id INT NOT NULL AUTO_INCREMENT,
  date_submitted DATETIME NULL,
  id INT NULL,
  message LONGTEXT NULL,
  type INT NULL,
  user_id INT NULL,
  PRIMARY KEY (entry_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_comment_notif (
  entry_id INT NOT NULL AUTO_INCREMENT,
  id INT NULL,
  type INT NULL,
  user_id INT NULL,
  PRIMARY KEY (entry_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_company (
  company_id INT NOT NULL AUTO_INCREMENT,
  company_name VARCHAR(255) NULL,
  PRIMARY KEY (company_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_company_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  company_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_company_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_company_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_conf (
  conf_id INT NOT NULL AUTO_INCREMENT,
  conf_data LONGTEXT NULL,
  conf_name VARCHAR(255) NULL,
  jar_name VARCHAR(255) NULL,
  PRIMARY KEY (conf_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_country (
  country_id VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_cust_boolean (
  cust_boolean_id INT NOT NULL AUTO_INCREMENT,
  cust_boolean_default_value LONGTEXT NULL,
  cust_boolean_name VARCHAR(255) NULL,
  cust_boolean_source_type INT NULL,
  position INT NULL,
  PRIMARY KEY (cust_boolean_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_cust_boolean_value (
  cust_boolean_id INT NULL,
  source_id INT NULL,
  value LONGTEXT NULL,
  reusable INT NULL DEFAULT 0,
  UNIQUE KEY (cust_boolean_id, source_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_cust_choice (
  cust_choice_id INT NOT NULL AUTO_INCREMENT,
  cust_choice_name VARCHAR(255) NULL,
  cust_choice_possible_values LONGTEXT NULL,
  cust_choice_source_type INT NULL,
  cust_choice_default_value LONGTEXT NULL,
  cust_choice_multiple_choices INT NULL,
  position INT NULL,
  PRIMARY KEY (cust_choice_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_cust_choice_value (
  cust_choice_id INT NULL,
  source_id INT NULL,
  value LONGTEXT NULL,
  reusable INT NULL DEFAULT 0,
  UNIQUE KEY (cust_choice_id, source_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_cust_html (
  cust_html_id INT NOT NULL AUTO_INCREMENT,
  cust_html_mandatory INT NULL,
  cust_html_name VARCHAR(255) NULL,
  cust_html_source_type INT NULL,
  cust_html_default_value LONGTEXT NULL,
  position INT NULL,
  PRIMARY KEY (cust_html_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_cust_html_value (
  cust_html_id INT NULL,
  source_id INT NULL,
  value LONGTEXT NULL,
  reusable INT NULL DEFAULT 0,
  UNIQUE KEY (cust_html_id, source_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_cust_integer (
  cust_integer_id INT NOT NULL AUTO_INCREMENT,
  cust_integer_mandatory INT NULL,
  cust_integer_name VARCHAR(255) NULL,
  cust_integer_source_type INT NULL,
  cust_integer_default_value LONGTEXT NULL,
  position INT NULL,
  PRIMARY KEY (cust_integer_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_cust_integer_value (
  cust_integer_id INT NULL,
  source_id INT NULL,
  value LONGTEXT NULL,
  reusable INT NULL DEFAULT 0,
  UNIQUE KEY (cust_integer_id, source_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_cust_string (
  cust_string_id INT NOT NULL AUTO_INCREMENT,
  cust_string_mandatory INT NULL,
  cust_string_name VARCHAR(255) NULL,
  cust_string_source_type INT NULL,
  cust_string_default_value LONGTEXT NULL,
  position INT NULL,
  PRIMARY KEY (cust_string_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_cust_string_value (
  cust_string_id INT NULL,
  source_id INT NULL,
  value LONGTEXT NULL,
  reusable INT NULL DEFAULT 0,
  UNIQUE KEY (cust_string_id, source_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_expl (
  defect_id INT NULL,
  expl_id INT NULL,
  conn_index INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_generic (
  defect_id INT NOT NULL AUTO_INCREMENT,
  external_id VARCHAR(255) NULL,
  folder_id INT NULL,
  PRIMARY KEY (defect_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_hist (
  entry_id INT NOT NULL AUTO_INCREMENT,
  conn_index INT NULL,
  date_submitted DATETIME NULL,
  folder_id INT NULL,
  stat LONGTEXT NULL,
  type INT NULL,
  PRIMARY KEY (entry_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_int (
  defect_id INT NOT NULL AUTO_INCREMENT,
  closing_date DATETIME NULL,
  defect_name VARCHAR(255) NULL,
  external_id VARCHAR(255) NULL,
  folder_id INT NULL,
  reporter INT NULL,
  locked INT NULL DEFAULT 0,
  PRIMARY KEY (defect_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_int_assigned_to (
  defect_id INT NULL,
  assigned_to INT NULL,
  UNIQUE KEY (defect_id, assigned_to)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_int_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  attachment_name VARCHAR(255) NULL,
  defect_id INT NULL,
  hidden INT NULL DEFAULT 0,
  locked_by INT NULL,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_int_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_int_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_int_ccemails (
  defect_id INT NULL,
  user_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_int_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  completion_percentage INT NULL,
  date_submitted DATETIME NULL,
  defect_description LONGTEXT NULL,
  defect_id INT NULL,
  fix_description LONGTEXT NULL,
  fix_patches LONGTEXT NULL,
  fix_target_date DATETIME NULL,
  fix_target_version VARCHAR(255) NULL,
  fix_type INT NULL,
  os_id INT NULL,
  platform_id INT NULL,
  priority INT NULL,
  reproducibility INT NULL,
  revision INT NULL,
  severity INT NULL,
  status INT NULL,
  step_to_reproduce LONGTEXT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_int_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_int_sut (
  type INT NULL,
  defect_id INT NULL,
  sut_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_def_stat (
  entry_id INT NOT NULL AUTO_INCREMENT,
  container VARCHAR(255) NULL,
  container_type INT NULL,
  database_type INT NULL,
  date_submitted DATETIME NULL,
  stat LONGTEXT NULL,
  type INT NULL,
  PRIMARY KEY (entry_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_definition (
  definition_id INT NOT NULL AUTO_INCREMENT,
  definition_description LONGTEXT NULL,
  definition_name VARCHAR(255) NULL,
  PRIMARY KEY (definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_exec (
  testcase_exec_id INT NOT NULL AUTO_INCREMENT,
  campaign_session_id INT NULL,
  case_id INT NULL,
  executor_id INT NULL,
  instance_id INT NULL,
  testcase_exec_message LONGTEXT NULL,
  testcase_exec_result INT NULL,
  timestamp BIGINT NULL,
  PRIMARY KEY (testcase_exec_id),
  UNIQUE KEY (campaign_session_id, case_id, instance_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_exec_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  testcase_exec_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_exec_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_exec_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_expl (
  expl_id INT NOT NULL AUTO_INCREMENT,
  expl_name VARCHAR(255) NULL,
  folder_id INT NULL,
  startDate DATETIME NULL,
  status INT NULL,
  stopDate DATETIME NULL,
  sut_id INT NULL,
  tester_id INT NULL,
  PRIMARY KEY (expl_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_expl_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  expl_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_expl_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_expl_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_expl_attr_boolean (
  expl_id INT NULL,
  attr_boolean_id INT NULL,
  expl_attr_boolean_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_expl_attr_integer (
  expl_id INT NULL,
  attr_integer_id INT NULL,
  expl_attr_integer_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_expl_attr_string (
  expl_id INT NULL,
  attr_string_id INT NULL,
  expl_attr_string_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_expl_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  charter LONGTEXT NULL,
  cumul_runtime BIGINT NULL,
  date_submitted DATETIME NULL,
  expl_id INT NULL,
  notes LONGTEXT NULL,
  percent_exec INT NULL,
  percent_other INT NULL,
  percent_report INT NULL,
  percent_setup INT NULL,
  priority INT NULL,
  revision INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_expl_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_filter_req (
  filter_id INT NOT NULL AUTO_INCREMENT,
  filter_data LONGTEXT NULL,
  filter_description LONGTEXT NULL,
  PRIMARY KEY (filter_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_filter_test (
  filter_id INT NOT NULL AUTO_INCREMENT,
  filter_data LONGTEXT NULL,
  filter_description LONGTEXT NULL,
  PRIMARY KEY (filter_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_filter_tree (
  filter_id INT NOT NULL AUTO_INCREMENT,
  filter_data LONGTEXT NULL,
  filter_description LONGTEXT NULL,
  tree_type INT NULL,
  PRIMARY KEY (filter_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_folder (
  folder_id INT NOT NULL AUTO_INCREMENT,
  category_id INT NULL,
  company_id INT NULL,
  folder_description LONGTEXT NULL,
  folder_id_2 INT NULL,
  folder_name VARCHAR(255) NULL,
  project_id INT NULL,
  PRIMARY KEY (folder_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_folder_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  folder_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  locked INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_folder_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_data LONGBLOB NULL,
  attachment_id INT NULL,
  author_id INT NULL,
  date_submitted DATETIME NULL,
  revision INT NULL,
  size_data BIGINT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_folder_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_holiday (
  holiday_id INT NOT NULL AUTO_INCREMENT,
  comments LONGTEXT NULL,
  country_id VARCHAR(255) NULL,
  start_date DATETIME NULL,
  stop_date DATETIME NULL,
  PRIMARY KEY (holiday_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_instance (
  instance_id INT NOT NULL AUTO_INCREMENT,
  agent_id INT NULL,
  any_agent INT NULL,
  campaign_session_id INT NULL,
  instance_index INT NULL,
  sync_type INT NULL,
  PRIMARY KEY (instance_id),
  UNIQUE KEY (campaign_session_id, agent_id, instance_index)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_monitor (
  monitor_id INT NOT NULL AUTO_INCREMENT,
  campaign_session_id INT NULL,
  monitored_id INT NULL,
  PRIMARY KEY (monitor_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_monitored_results (
  monitor_id INT NULL,
  timestamp BIGINT NULL,
  class VARCHAR(255) NULL,
  subclass VARCHAR(255) NULL,
  value DOUBLE NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_monitoring_conf (
  monitoring_conf_id INT NOT NULL AUTO_INCREMENT,
  monitoring_conf_data LONGTEXT NULL,
  monitoring_conf_name VARCHAR(255) NULL,
  PRIMARY KEY (monitoring_conf_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_os (
  os_id INT NOT NULL AUTO_INCREMENT,
  os_name VARCHAR(255) NULL,
  PRIMARY KEY (os_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_page (
  page_id INT NOT NULL AUTO_INCREMENT,
  page_name VARCHAR(255) NULL,
  path VARCHAR(255) NULL,
  PRIMARY KEY (page_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_param_boolean (
  param_boolean_id INT NOT NULL AUTO_INCREMENT,
  param_boolean_name VARCHAR(255) NULL,
  param_boolean_normal_values LONGTEXT NULL,
  param_boolean_invalid_values LONGTEXT NULL,
  PRIMARY KEY (param_boolean_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_param_integer (
  param_integer_id INT NOT NULL AUTO_INCREMENT,
  param_integer_name VARCHAR(255) NULL,
  param_integer_normal_values LONGTEXT NULL,
  param_integer_invalid_values LONGTEXT NULL,
  PRIMARY KEY (param_integer_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_param_string (
  param_string_id INT NOT NULL AUTO_INCREMENT,
  param_string_name VARCHAR(255) NULL,
  param_string_normal_values LONGTEXT NULL,
  param_string_invalid_values LONGTEXT NULL,
  PRIMARY KEY (param_string_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_platform (
  platform_id INT NOT NULL AUTO_INCREMENT,
  platform_name VARCHAR(255) NULL,
  PRIMARY KEY (platform_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_private_track (
  track_id INT NOT NULL AUTO_INCREMENT,
  chart_ids LONGTEXT NULL,
  target_id INT NULL,
  target_type INT NULL,
  track_name VARCHAR(255) NULL,
  track_position INT NULL,
  tree_type INT NULL,
  user_id INT NULL,
  PRIMARY KEY (track_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_project (
  project_id INT NOT NULL AUTO_INCREMENT,
  focus_ratio DOUBLE NULL,
  folder_id INT NULL,
  project_description LONGTEXT NULL,
  project_name VARCHAR(255) NULL,
  PRIMARY KEY (project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_project_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_project_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_project_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_project_manager (
  project_id INT NULL,
  user_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_rcase (
  rcase_id INT NOT NULL AUTO_INCREMENT,
  folder_id INT NULL,
  rcase_auth_completed INT NULL,
  rcase_dev_completed INT NULL,
  rcase_name VARCHAR(255) NULL,
  PRIMARY KEY (rcase_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_rcase_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  revision INT NULL,
  testcase_steps LONGTEXT NULL,
  testcase_description LONGTEXT NULL,
  additional_info LONGTEXT NULL,
  editor_type INT NULL,
  date_submitted DATETIME NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_rcase_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_rcase_rcase_data (
  rcase_id INT NULL,
  data_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_generic (
  requirement_id INT NOT NULL AUTO_INCREMENT,
  external_id VARCHAR(255) NULL,
  folder_id INT NULL,
  PRIMARY KEY (requirement_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_int (
  requirement_id INT NOT NULL AUTO_INCREMENT,
  external_id VARCHAR(255) NULL,
  folder_id INT NULL,
  requirement_name VARCHAR(255) NULL,
  locked INT NULL DEFAULT 0,
  PRIMARY KEY (requirement_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_int_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  requirement_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_int_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_int_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_int_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  coverage INT NULL,
  date_submitted DATETIME NULL,
  priority INT NULL,
  requirement_description LONGTEXT NULL,
  requirement_id INT NULL,
  revision INT NULL,
  risk INT NULL,
  risk_complexity INT NULL,
  risk_impact INT NULL,
  risk_maturity INT NULL,
  risk_usage INT NULL,
  status INT NULL,
  type INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_int_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_req (
  link_id INT NOT NULL AUTO_INCREMENT,
  conn_index INT NULL,
  conn_index2 INT NULL,
  requirement_id INT NULL,
  requirement_id2 INT NULL,
  PRIMARY KEY (link_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_req_tag (
  link_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_spec (
  link_id INT NOT NULL AUTO_INCREMENT,
  conn_index INT NULL,
  requirement_id INT NULL,
  specification_id INT NULL,
  PRIMARY KEY (link_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_spec_tag (
  link_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_test (
  link_id INT NOT NULL AUTO_INCREMENT,
  conn_index INT NULL,
  requirement_id INT NULL,
  test_id INT NULL,
  PRIMARY KEY (link_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_test_tag (
  link_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_scanning_job (
  scanning_job_id INT NOT NULL AUTO_INCREMENT,
  agent_id INT NULL,
  category_id INT NULL,
  conf_id INT NULL,
  scanning_job_output LONGTEXT NULL,
  scanning_job_status INT NULL,
  PRIMARY KEY (scanning_job_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch (
  schedule_id INT NOT NULL AUTO_INCREMENT,
  campaign_id INT NULL,
  monitoring_conf_id INT NULL,
  monitoring_id INT NULL,
  on_parent_failed INT NULL,
  on_parent_unknown INT NULL,
  pick INT NULL,
  schedule_at VARCHAR(255) NULL,
  schedule_description LONGTEXT NULL,
  schedule_enabled INT NULL,
  schedule_every VARCHAR(255) NULL,
  schedule_name VARCHAR(255) NULL,
  schedule_nextStartDate DATETIME NULL,
  sut_id INT NULL,
  user_id INT NULL,
  PRIMARY KEY (schedule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch_agent (
  schedule_id INT NULL,
  agent_id INT NULL,
  nb_instance INT NULL,
  sync_type INT NULL,
  any_agent INT NULL,
  UNIQUE KEY (schedule_id, agent_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch_attr_boolean (
  schedule_id INT NULL,
  test_id INT NULL,
  attr_boolean_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch_attr_integer (
  schedule_id INT NULL,
  test_id INT NULL,
  attr_integer_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch_attr_string (
  schedule_id INT NULL,
  test_id INT NULL,
  attr_string_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch_ccemails (
  schedule_id INT NULL,
  user_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch_conf (
  schedule_id INT NULL,
  conf_id INT NULL,
  category_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch_monitored (
  schedule_id INT NULL,
  monitored_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch_param_boolean (
  schedule_id INT NULL,
  param_boolean_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch_param_integer (
  schedule_id INT NULL,
  param_integer_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sch_param_string (
  schedule_id INT NULL,
  param_string_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_search (
  search_id INT NOT NULL AUTO_INCREMENT,
  search_data LONGTEXT NULL,
  search_name VARCHAR(255) NULL,
  type INT NULL,
  PRIMARY KEY (search_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_search_cust_boolean (
  search_id INT NULL,
  cust_boolean_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_search_cust_choice (
  search_id INT NULL,
  cust_choice_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_search_cust_html (
  search_id INT NULL,
  cust_html_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_search_cust_integer (
  search_id INT NULL,
  cust_integer_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_search_cust_string (
  search_id INT NULL,
  cust_string_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess (
  campaign_session_id INT NOT NULL AUTO_INCREMENT,
  campaign_id INT NULL,
  campaign_session_name VARCHAR(255) NULL,
  campaign_session_startDate DATETIME NULL,
  campaign_session_status INT NULL,
  campaign_session_stopDate DATETIME NULL,
  conclusion LONGTEXT NULL,
  introduction LONGTEXT NULL,
  locked INT NULL DEFAULT 0,
  monitoring_conf_id INT NULL,
  monitoring_id INT NULL,
  on_parent_failed INT NULL,
  on_parent_unknown INT NULL,
  pick INT NULL,
  schedule_id INT NULL,
  status INT NULL DEFAULT 0,
  sut_id INT NULL,
  user_id INT NULL,
  context LONGTEXT NULL,
  PRIMARY KEY (campaign_session_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_agent_status (
  campaign_session_id INT NULL,
  agent_id INT NULL,
  campaign_session_agent_status INT NULL DEFAULT 1,
  UNIQUE KEY (campaign_session_id, agent_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_asset (
  link_id INT NOT NULL AUTO_INCREMENT,
  campaign_session_id INT NULL,
  asset_id INT NULL,
  PRIMARY KEY (link_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_asset_tag (
  link_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  campaign_session_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_attr_boolean (
  campaign_session_id INT NULL,
  test_id INT NULL,
  attr_boolean_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_attr_integer (
  campaign_session_id INT NULL,
  test_id INT NULL,
  attr_integer_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_attr_string (
  campaign_session_id INT NULL,
  test_id INT NULL,
  attr_string_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_ccemails (
  campaign_session_id INT NULL,
  user_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_conf (
  campaign_session_id INT NULL,
  conf_id INT NULL,
  category_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_param_boolean (
  campaign_session_id INT NULL,
  param_boolean_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_param_integer (
  campaign_session_id INT NULL,
  param_integer_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sess_param_string (
  campaign_session_id INT NULL,
  param_string_id INT NULL,
  value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_signature (
  id INT NOT NULL,
  blob_token LONGBLOB NULL,
  consent_name VARCHAR(255) NULL,
  date_submitted DATETIME NULL,
  details LONGTEXT NULL,
  digest LONGTEXT NULL,
  encrypted LONGBLOB NULL,
  revision LONGTEXT NULL,
  text_token LONGTEXT NULL,
  title_name VARCHAR(255) NULL,
  type INT NULL,
  user_id INT NULL,
  user_name VARCHAR(255) NULL,
  usergroup_names LONGTEXT NULL,
  version INT NULL,
  KEY (type, id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_spec (
  specification_id INT NOT NULL AUTO_INCREMENT,
  external_id VARCHAR(255) NULL,
  folder_id INT NULL,
  specification_name VARCHAR(255) NULL,
  locked INT NULL DEFAULT 0,
  PRIMARY KEY (specification_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_spec_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  attachment_name VARCHAR(255) NULL,
  hidden INT NULL DEFAULT 0,
  specification_id INT NULL,
  locked_by INT NULL,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_spec_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_spec_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_spec_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  coverage INT NULL,
  date_submitted DATETIME NULL,
  priority INT NULL,
  revision INT NULL,
  specification_description LONGTEXT NULL,
  specification_id INT NULL,
  specification_isFormal INT NULL,
  status INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_spec_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_spec_spec (
  link_id INT NOT NULL AUTO_INCREMENT,
  specification_id INT NULL,
  specification_id2 INT NULL,
  PRIMARY KEY (link_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_spec_spec_tag (
  link_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_spec_test (
  link_id INT NOT NULL AUTO_INCREMENT,
  specification_id INT NULL,
  test_id INT NULL,
  PRIMARY KEY (link_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_spec_test_tag (
  link_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sprint (
  sprint_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  sprint_description LONGTEXT NULL,
  sprint_name VARCHAR(255) NULL,
  start_date DATETIME NULL,
  status INT NULL,
  stop_date DATETIME NULL,
  PRIMARY KEY (sprint_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sprint_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  sprint_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sprint_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sprint_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sprint_developer (
  sprint_id INT NULL,
  user_id INT NULL,
  availability DOUBLE NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sprint_stat (
  date_submitted DATETIME NULL,
  sprint_id INT NULL,
  stat LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sprint_task (
  sprint_id INT NULL,
  task_id INT NULL,
  progress DOUBLE NULL,
  assigned_to INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sqlreport (
  sqlreport_id INT NOT NULL AUTO_INCREMENT,
  folder_id INT NULL,
  sqlreport_name VARCHAR(255) NULL,
  PRIMARY KEY (sqlreport_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sqlreport_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  date_submitted DATETIME NULL,
  query LONGTEXT NULL,
  revision INT NULL,
  sqlreport_id INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sqlreport_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_ss (
  selfservice_id INT NOT NULL AUTO_INCREMENT,
  agent_id INT NULL,
  campaign_session_id INT NULL,
  user_id INT NULL,
  PRIMARY KEY (selfservice_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_ss_test (
  selfservice_id INT NULL,
  test_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_statement (
  statement_id INT NOT NULL AUTO_INCREMENT,
  statement_description LONGTEXT NULL,
  statement_help LONGTEXT NULL,
  statement_type INT NULL,
  PRIMARY KEY (statement_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sut (
  sut_id INT NOT NULL AUTO_INCREMENT,
  folder_id INT NULL,
  sut_name VARCHAR(255) NULL,
  locked INT NULL DEFAULT 0,
  PRIMARY KEY (sut_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sut_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  sut_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sut_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sut_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sut_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  conclusion LONGTEXT NULL,
  coverage INT NULL,
  date_submitted DATETIME NULL,
  introduction LONGTEXT NULL,
  revision INT NULL,
  start_date DATETIME NULL,
  stop_date DATETIME NULL,
  sut_description LONGTEXT NULL,
  sut_id INT NULL,
  sut_version VARCHAR(255) NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sut_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sut_def_stat (
  entry_id INT NOT NULL AUTO_INCREMENT,
  database_type INT NULL,
  date_submitted DATETIME NULL,
  stat LONGTEXT NULL,
  sut_id INT NULL,
  type INT NULL,
  PRIMARY KEY (entry_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sut_req (
  link_id INT NOT NULL AUTO_INCREMENT,
  conn_index INT NULL,
  requirement_id INT NULL,
  sut_id INT NULL,
  PRIMARY KEY (link_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sut_req_tag (
  link_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sut_stat (
  entry_id INT NOT NULL AUTO_INCREMENT,
  date_submitted DATETIME NULL,
  id INT NULL,
  stat LONGTEXT NULL,
  type INT NULL,
  PRIMARY KEY (entry_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_sync (
  instance_id INT NULL,
  category_id INT NULL,
  sync_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_tag (
  tag_id INT NOT NULL AUTO_INCREMENT,
  tag_name VARCHAR(255) NULL,
  PRIMARY KEY (tag_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_task (
  task_id INT NOT NULL AUTO_INCREMENT,
  estimated DOUBLE NULL,
  folder_id INT NULL,
  priority INT NULL,
  task_description LONGTEXT NULL,
  task_name VARCHAR(255) NULL,
  PRIMARY KEY (task_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_task_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  task_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_task_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_task_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test (
  test_id INT NOT NULL AUTO_INCREMENT,
  author_id INT NULL,
  developer_id INT NULL,
  external_id VARCHAR(255) NULL,
  folder_id INT NULL,
  test_estimatedTime BIGINT NULL,
  test_name VARCHAR(255) NULL,
  locked INT NULL DEFAULT 0,
  PRIMARY KEY (test_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_asset (
  link_id INT NOT NULL AUTO_INCREMENT,
  test_id INT NULL,
  asset_id INT NULL,
  PRIMARY KEY (link_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_asset_tag (
  link_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_attach (
  attachment_id INT NOT NULL AUTO_INCREMENT,
  test_id INT NULL,
  attachment_name VARCHAR(255) NULL,
  locked_by INT NULL,
  hidden INT NULL DEFAULT 0,
  PRIMARY KEY (attachment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_attach_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  attachment_id INT NULL,
  attachment_data LONGBLOB NULL,
  date_submitted DATETIME NULL,
  size_data BIGINT NULL,
  author_id INT NULL,
  revision INT NULL,
  storage INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_attach_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_attr_boolean (
  test_id INT NULL,
  attr_boolean_id INT NULL,
  test_attr_boolean_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_attr_integer (
  test_id INT NULL,
  attr_integer_id INT NULL,
  test_attr_integer_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_attr_string (
  test_id INT NULL,
  attr_string_id INT NULL,
  test_attr_string_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_camp (
  campaign_id INT NULL,
  test_id INT NULL,
  position INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_data (
  data_id INT NOT NULL AUTO_INCREMENT,
  additional_info LONGTEXT NULL,
  asset_rule INT NULL,
  date_submitted DATETIME NULL,
  executability INT NULL,
  gherkin_enabled INT NULL,
  gherkin_template LONGTEXT NULL,
  revision INT NULL,
  status INT NULL,
  test_canonicalPath LONGTEXT NULL,
  test_description LONGTEXT NULL,
  test_id INT NULL,
  test_prerequisites LONGTEXT NULL,
  test_priority INT NULL,
  test_type_id INT NULL,
  PRIMARY KEY (data_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_data_tag (
  data_id INT NULL,
  tag_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_dependencies (
  dependsFromTest_id INT NULL,
  test_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_exec (
  test_exec_id INT NOT NULL AUTO_INCREMENT,
  campaign_session_id INT NULL,
  instance_id INT NULL,
  test_exec_result INT NULL,
  test_id INT NULL,
  timestamp BIGINT NULL,
  PRIMARY KEY (test_exec_id),
  UNIQUE KEY (campaign_session_id, test_id, instance_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_exec_def (
  defect_id INT NULL,
  test_exec_id INT NULL,
  conn_index INT NULL,
  UNIQUE KEY (defect_id, test_exec_id, conn_index)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_statement (
  statement_id INT NULL,
  test_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_url (
  url_id INT NOT NULL AUTO_INCREMENT,
  test_data_id INT NULL,
  url LONGTEXT NULL,
  PRIMARY KEY (url_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_track (
  track_id INT NOT NULL AUTO_INCREMENT,
  chart_ids LONGTEXT NULL,
  target_id INT NULL,
  target_type INT NULL,
  track_name VARCHAR(255) NULL,
  track_position INT NULL,
  tree_type INT NULL,
  PRIMARY KEY (track_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_user (
  user_id INT NOT NULL AUTO_INCREMENT,
  country_id VARCHAR(255) NULL,
  folder_id INT NULL,
  icon LONGBLOB NULL,
  ldap INT NULL,
  ldap_dn VARCHAR(255) NULL,
  password_date DATETIME NULL,
  preferences LONGTEXT NULL,
  read_info_features VARCHAR(255) NULL,
  title_id VARCHAR(255) NULL,
  user_email VARCHAR(255) NULL,
  user_enabled INT NULL,
  user_local VARCHAR(255) NULL,
  user_name VARCHAR(255) NULL,
  user_password LONGTEXT NULL,
  last_passwords LONGTEXT NULL,
  PRIMARY KEY (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_user_role (
  user_id INT NULL,
  usergroup_id INT NULL,
  userprofile_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_usergroup (
  usergroup_id INT NOT NULL AUTO_INCREMENT,
  folder_id INT NULL,
  usergroup_name VARCHAR(255) NULL,
  PRIMARY KEY (usergroup_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_usergroup_category (
  usergroup_id INT NULL,
  category_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_usergroup_company (
  usergroup_id INT NULL,
  company_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_usergroup_def_folder (
  usergroup_id INT NULL,
  conn_index INT NULL,
  folder_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_usergroup_folder (
  usergroup_id INT NULL,
  folder_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_usergroup_req_folder (
  usergroup_id INT NULL,
  conn_index INT NULL,
  folder_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_userprofile (
  userprofile_id INT NOT NULL AUTO_INCREMENT,
  rights LONGTEXT NULL,
  userprofile_name VARCHAR(255) NULL,
  PRIMARY KEY (userprofile_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_version (
  version INT NOT NULL,
  PRIMARY KEY (version)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_weekend (
  country_id VARCHAR(255) NULL,
  days VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_asset_type (
  asset_type_id INT NOT NULL AUTO_INCREMENT,
  asset_type_name VARCHAR(255) NULL,
  PRIMARY KEY (asset_type_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_consent (
  consent_id INT NOT NULL AUTO_INCREMENT,
  consent_name VARCHAR(255) NULL,
  PRIMARY KEY (consent_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_req_type (
  requirement_type_id INT NOT NULL AUTO_INCREMENT,
  requirement_type_name VARCHAR(255) NULL,
  PRIMARY KEY (requirement_type_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_test_type (
  test_type_id INT NOT NULL AUTO_INCREMENT,
  test_type_name VARCHAR(255) NULL,
  test_type_alias VARCHAR(255) NULL,
  test_type_color VARCHAR(16) NULL,
  PRIMARY KEY (test_type_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_title (
  title_id INT NOT NULL AUTO_INCREMENT,
  title_name VARCHAR(255) NULL,
  PRIMARY KEY (title_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
