#!/usr/bin/env bash
# Installs MariaDB if this machine lacks it, starts it, and makes the database and user that
# xstudio.conf names (database xstudio, user xstudio/xstudio on localhost).
set -e
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin -uroot status >/dev/null 2>&1; then
  service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 1 30); do mysqladmin -uroot status >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot -e "CREATE DATABASE IF NOT EXISTS xstudio CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'xstudio'@'localhost' IDENTIFIED BY 'xstudio';
  CREATE USER IF NOT EXISTS 'xstudio'@'127.0.0.1' IDENTIFIED BY 'xstudio';
  GRANT ALL ON *.* TO 'xstudio'@'localhost';
  GRANT ALL ON *.* TO 'xstudio'@'127.0.0.1';"
