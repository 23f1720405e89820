#!/usr/bin/env bash
# Installs (from Debian's packages, only when missing) and starts the servers the program and its tests use,
# all on this machine: MariaDB with database dacp, ZooKeeper, Redis, FTP (vsftpd) and SSH/SFTP
# (openssh-server) with the login dacp/dacp.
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

# ZooKeeper on localhost:2181
need /usr/share/zookeeper/bin/zkCli.sh zookeeper zookeeperd
if ! (exec 3<>/dev/tcp/127.0.0.1/2181) 2>/dev/null; then
  $SUDO service zookeeper start >/dev/null
  for i in $(seq 1 30); do (exec 3<>/dev/tcp/127.0.0.1/2181) 2>/dev/null && break; sleep 1; done
fi

# Redis on localhost:6379
need redis-server redis-server
redis-cli ping >/dev/null 2>&1 || $SUDO service redis-server start >/dev/null 2>&1 || true

# the login the FTP and SSH servers take: dacp/dacp
id dacp >/dev/null 2>&1 || $SUDO useradd -m -s /bin/bash dacp
echo 'dacp:dacp' | $SUDO chpasswd

# FTP on port 21, local users may write
need vsftpd vsftpd
$SUDO sed -i 's/^#\?write_enable=.*/write_enable=YES/; s/^#\?local_umask=.*/local_umask=022/' /etc/vsftpd.conf
grep -q '^write_enable=YES' /etc/vsftpd.conf || echo 'write_enable=YES' | $SUDO tee -a /etc/vsftpd.conf >/dev/null
$SUDO service vsftpd restart >/dev/null

# SSH/SFTP on port 22, with passwords and the older key exchange that ganymed-ssh2 and JSch speak
need sshd openssh-server
$SUDO tee /etc/ssh/sshd_config.d/dacp.conf >/dev/null <<'CNF'
PasswordAuthentication yes
KexAlgorithms +diffie-hellman-group14-sha1,diffie-hellman-group-exchange-sha1,diffie-hellman-group1-sha1
HostKeyAlgorithms +ssh-rsa
PubkeyAcceptedAlgorithms +ssh-rsa
CNF
$SUDO mkdir -p /run/sshd
$SUDO service ssh restart >/dev/null

# stand-ins on the SSH host (see README): the Hive command line, and the 4A host's list of users;
# the work folder of the dps team servers
$SUDO install -m 755 "$(dirname "$0")/../stubs/dps/hive" /usr/local/bin/hive
$SUDO install -d -o dacp -g dacp /home/dacp/team-work
$SUDO install -d -o dacp -g dacp /home/dacp/4a-host
$SUDO install -o dacp -g dacp -m 644 "$(dirname "$0")/../stubs/dps/4a_users.txt" /home/dacp/4a-host/4a_users.txt

# a CJK font, for the Chinese labels of the lineage diagrams (me.meta.rela, PNG)
if ! fc-list :lang=zh 2>/dev/null | grep -q .; then
  [ -n "$updated" ] || { $SUDO apt-get update -qq; updated=1; }
  $SUDO apt-get install -y -qq fonts-wqy-zenhei >/dev/null
fi
