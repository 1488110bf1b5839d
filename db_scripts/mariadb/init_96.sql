INSERT INTO table_version (version) VALUES (96);

INSERT INTO table_company (company_id, company_name) VALUES (1, 'My company');

INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (1, 0, 'Users', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (2, 0, 'SUTs', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (3, 0, 'Requirements', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (4, 0, 'Specifications', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (5, 0, 'Tests', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (6, 0, 'Campaigns', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (7, 0, 'Defects', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (8, 0, 'Agents', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (9, 0, 'Calendar', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (10, 0, 'Projects', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (11, 0, 'Documents', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (12, 0, 'SQL reports', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (13, 0, 'Assets', '', 1, 1, 1);
INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id) VALUES (14, 1, 'My company', '', 1, 1, 1);

INSERT INTO table_userprofile (userprofile_id, userprofile_name, rights) VALUES (1, 'admin', '@ADMIN_RIGHTS@');
INSERT INTO table_usergroup (usergroup_id, usergroup_name, folder_id) VALUES (1, 'admin', 14);
INSERT INTO table_user (user_id, user_name, folder_id, user_password, user_local, user_email, title_id, user_enabled, country_id, ldap, ldap_dn, preferences) VALUES (1, 'admin', 14, '@ADMIN_PASSWORD@', 'en_US', '', '', 1, NULL, 0, '', '');
INSERT INTO table_user_role (user_id, usergroup_id, userprofile_id) VALUES (1, 1, 1);
INSERT INTO table_usergroup_company (usergroup_id, company_id) VALUES (1, 1);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 1);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 2);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 3);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 4);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 5);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 6);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 7);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 8);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 9);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 10);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 11);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 12);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 13);
INSERT INTO table_usergroup_folder (usergroup_id, folder_id) VALUES (1, 14);
