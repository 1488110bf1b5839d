-- Stand-in for a Bugzilla 2.x database (Bugzilla can't be had here), for the "Bugzilla (SQL)"
-- bug-tracking connector (acme.BugzillaQueryEngine): only the tables and columns the connector
-- reads (it writes none), with a few products, users and bugs (one description row a bug, as the
-- connector joins bugs and longdescs on the bug id; VERIFIED and CLOSED bugs stay out of its tree).
-- Load it into an empty MariaDB database (see the README), e.g.
--   mysql -uxstudio -pxstudio -e "CREATE DATABASE xs_bugzilla"; mysql -uxstudio -pxstudio xs_bugzilla < stubs/trackers/bugzilla-sql.sql

CREATE TABLE products (
  id SMALLINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(64) NOT NULL
);

CREATE TABLE profiles (
  userid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  login_name VARCHAR(255) NOT NULL,
  realname VARCHAR(255) NOT NULL DEFAULT ''
);

CREATE TABLE bugs (
  bug_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  product_id SMALLINT NOT NULL,
  reporter INT NOT NULL,
  assigned_to INT NOT NULL,
  priority VARCHAR(64) NOT NULL,
  bug_severity VARCHAR(64) NOT NULL,
  bug_status VARCHAR(64) NOT NULL,
  version VARCHAR(64) NOT NULL DEFAULT '',
  short_desc VARCHAR(255) NOT NULL
);

CREATE TABLE longdescs (
  comment_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  bug_id INT NOT NULL,
  thetext MEDIUMTEXT NOT NULL
);

INSERT INTO products (id, name) VALUES (1, 'WebShop'), (2, 'Mobile App');

INSERT INTO profiles (userid, login_name, realname) VALUES
  (1, 'tester@example.org', 'Terry Tester'), (2, 'anna@example.org', 'Anna Analyst');

INSERT INTO bugs (bug_id, product_id, reporter, assigned_to, priority, bug_severity, bug_status, version, short_desc) VALUES
  (101, 1, 1, 2, 'P1', 'critical', 'NEW', '1.0', 'Cart total ignores discounts'),
  (102, 1, 2, 1, 'P3', 'normal', 'ASSIGNED', '1.0', 'Search is case sensitive'),
  (103, 1, 1, 1, 'P5', 'trivial', 'CLOSED', '0.9', 'Footer link broken'),
  (201, 2, 2, 1, 'P2', 'major', 'REOPENED', '2.1', 'Crash when rotating the screen');

INSERT INTO longdescs (bug_id, thetext) VALUES
  (101, 'Add a 10% voucher: the total stays the same.'),
  (102, 'Searching Shoe finds nothing, shoe finds ten.'),
  (103, 'The imprint link gives 404.'),
  (201, 'On the product page, turning the phone closes the app.');
