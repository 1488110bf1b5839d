-- Stand-in for a Mantis 1.0.x database (Mantis can't be had here), for the "Mantis (SQL)"
-- bug-tracking connector (acme.MantisEngine): only the tables and columns the connector reads
-- (it writes none), with a few projects, users and issues. Codes as the connector maps them:
-- status 10 new, 20 feedback, 30 acknowledged, 40 confirmed, 50 assigned, 80 resolved, 90 closed;
-- severity 10 feature .. 80 block; priority 10 none .. 60 immediate.
-- Load it into an empty MariaDB database (see the README), e.g.
--   mysql -uxstudio -pxstudio -e "CREATE DATABASE xs_mantis"; mysql -uxstudio -pxstudio xs_mantis < stubs/trackers/mantis-sql.sql

CREATE TABLE mantis_project_table (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(128) NOT NULL,
  enabled TINYINT NOT NULL DEFAULT 1
);

CREATE TABLE mantis_user_table (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(32) NOT NULL,
  realname VARCHAR(64) NOT NULL DEFAULT ''
);

CREATE TABLE mantis_bug_text_table (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  description TEXT NOT NULL
);

CREATE TABLE mantis_bug_table (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  project_id INT NOT NULL,
  reporter_id INT NOT NULL DEFAULT 0,
  handler_id INT NOT NULL DEFAULT 0,
  priority SMALLINT NOT NULL DEFAULT 30,
  severity SMALLINT NOT NULL DEFAULT 50,
  status SMALLINT NOT NULL DEFAULT 10,
  version VARCHAR(64) NOT NULL DEFAULT '',
  summary VARCHAR(128) NOT NULL,
  bug_text_id INT NOT NULL
);

INSERT INTO mantis_project_table (id, name, enabled) VALUES
  (1, 'Billing', 1), (2, 'Customer Portal', 1), (3, 'Old Intranet', 0);

INSERT INTO mantis_user_table (id, username, realname) VALUES
  (1, 'tester', 'Terry Tester'), (2, 'anna', 'Anna Analyst');

-- the connector joins the bug and its text on the same id
INSERT INTO mantis_bug_text_table (id, description) VALUES
  (1, 'Open an invoice of 12.345: the total shows 12.30.'),
  (2, 'Credit notes carry no VAT line.'),
  (3, 'Fixed in 1.3.'),
  (4, 'The session ends after one minute.'),
  (5, 'Profile photos are stretched.');

INSERT INTO mantis_bug_table (id, project_id, reporter_id, handler_id, priority, severity, status, version, summary, bug_text_id) VALUES
  (1, 1, 1, 2, 40, 60, 10, '1.2', 'Invoice total rounded twice', 1),
  (2, 1, 2, 1, 30, 50, 50, '1.2', 'VAT missing on credit notes', 2),
  (3, 1, 1, 1, 20, 30, 90, '1.1', 'Old customer numbers shown', 3),
  (4, 2, 2, 0, 50, 70, 40, '2.0', 'Logged out after one minute', 4),
  (5, 2, 1, 2, 20, 20, 30, '2.0', 'Stretched profile photos', 5);
