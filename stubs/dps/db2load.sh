#!/usr/bin/env bash
# Stand-in for the DB2 load script (Config.properties com.jalnovia.dacp.dp.executor.steps.load.db2.loadshell,
# run by /dps/load/loadFileToDB2), as DB2 does not run here. Called as
#   db2load.sh <table> 0 <database alias> <user> <password> load client from <file> of del modified by coldel<c> insert into <table>
# it loads the file, fields separated by <c>, into that table of the MariaDB database named by the
# alias, as the given user (MariaDB on DB2LOAD_STANDIN_HOST, 127.0.0.1 by default). As the DB2
# command line does, it prints its messages, errors too, on standard output, and exits non-zero on failure.
[ $# -ge 6 ] || { echo "usage: db2load.sh table 0 alias user password load-command" >&2; exit 2; }
alias="$3"; user="$4"; password="$5"; shift 5
cmd="$*"
file=$(printf '%s' "$cmd" | sed -nE 's/.* from +([^ ]+) +of .*/\1/Ip')
delim=$(printf '%s' "$cmd" | sed -nE 's/.* coldel(.) .*/\1/Ip')
table=$(printf '%s' "$cmd" | sed -nE 's/.* into +([^ ]+).*/\1/Ip')
[ -n "$file" ] && [ -n "$table" ] || { echo "SQL3001N load command not understood: $cmd"; exit 4; }
mysql -N -h"${DB2LOAD_STANDIN_HOST:-127.0.0.1}" -u"$user" -p"$password" --default-character-set=utf8mb4 --local-infile=1 "$alias" \
  -e "load data local infile '${file//\'/\'\'}' into table $table fields terminated by '${delim:-,}'; select concat('Number of rows loaded = ', row_count())" 2>&1
