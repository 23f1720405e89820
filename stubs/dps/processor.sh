#!/bin/sh
# Stand-in for the dps processor, the batch engine that runs a procedure's steps (setting
# com.jalnovia.dacp.web.controllers.ProcController.cmdPath, used by the processor test
# /test/procTestExec and the live console /dps/websocket). It reads the options the program
# passes, prints what it runs line by line and exits 0; without -f or -t it prints its usage and
# exits 2.
proc=""; task=""; from=""; to=""; user=""
while [ $# -gt 0 ]; do
  case "$1" in
    -f) proc="$2"; shift 2 ;;
    -t) task="$2"; shift 2 ;;
    -i) from="$2"; shift 2 ;;
    -e) to="$2"; shift 2 ;;
    -user) user="$2"; shift 2 ;;
    *) echo "parameter: $1"; shift ;;
  esac
done
if [ -z "$proc" ] || [ -z "$task" ]; then
  echo "usage: processor.sh -f proc -t taskid [-i fromStep] [-e toStep] [-user name] [parameters]"
  exit 2
fi
echo "processor start: proc=$proc task=$task${user:+ user=$user}"
echo "steps: ${from:-first} .. ${to:-last}"
echo "processor end: proc=$proc task=$task"
