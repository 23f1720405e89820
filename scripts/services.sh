#!/usr/bin/env bash
# Installs (from Debian's packages, only when missing) and starts the servers the program and its tests use,
# all on this machine: MariaDB with database dacp.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
SUDO=""; [ "$(id -u)" = 0 ] || SUDO="sudo"
updated=""
need() { # need <command> <package...>: installs the packages when the command is missing
  command -v "$1" >/dev/null 2>&1 && return 0
  [ -n "$updated" ] || { $SUDO apt-get update -qq; updated=1; }
  $SUDO apt-get install -y -qq "${@:2}" >/dev/null
}

# MariaDB: lower_case_table_names=1 (the code names one table in several cases), utf8mb4
need mariadbd mariadb-server
$SUDO tee /etc/mysql/mariadb.conf.d/99-dacp.cnf >/dev/null <<'CNF'
[mysqld]
lower_case_table_names=1
character-set-server=utf8mb4
collation-server=utf8mb4_general_ci
CNF
if ! mysqladmin ping >/dev/null 2>&1; then
  $SUDO service mariadb start >/dev/null || $SUDO service mysql start >/dev/null
  for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
$SUDO mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS dacp DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'dacp'@'localhost' IDENTIFIED BY 'dacp';
CREATE USER IF NOT EXISTS 'dacp'@'127.0.0.1' IDENTIFIED BY 'dacp';
GRANT ALL PRIVILEGES ON *.* TO 'dacp'@'localhost' WITH GRANT OPTION;
GRANT ALL PRIVILEGES ON *.* TO 'dacp'@'127.0.0.1' WITH GRANT OPTION;
SQL
