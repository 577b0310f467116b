#!/bin/bash
# Installs (if missing) and starts the local backend: a PostgreSQL cluster of the
# project's own and Parse Server on http://127.0.0.1:1337/parse. Idempotent; run as root.
set -e

SERVER_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PGDATA_DIR="${BUSINESSMANAGER_PGDATA:-/var/tmp/businessmanager-pg}"
PGPORT=5433
HEALTH_URL="http://127.0.0.1:1337/parse/health"
LOG="$SERVER_DIR/parse.log"

# 1. System packages, only if missing.
need=()
ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1 || need+=(postgresql)
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v curl >/dev/null 2>&1 || need+=(curl)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y "${need[@]}"
fi

# 2. Node packages.
if [ ! -d "$SERVER_DIR/node_modules" ]; then
  (cd "$SERVER_DIR" && npm ci)
fi

# 3. PostgreSQL cluster of our own.
PGBIN="$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)"
as_pg() { (cd / && runuser -u postgres -- "$@"); }
if [ ! -f "$PGDATA_DIR/PG_VERSION" ]; then
  mkdir -p "$PGDATA_DIR"
  chown postgres:postgres "$PGDATA_DIR"
  chmod 700 "$PGDATA_DIR"
  as_pg "$PGBIN/initdb" -D "$PGDATA_DIR" -U postgres --auth=trust >/dev/null
fi
if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA_DIR" status >/dev/null 2>&1; then
  as_pg "$PGBIN/pg_ctl" -D "$PGDATA_DIR" -l "$PGDATA_DIR/postgres.log" -w \
    -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k /tmp" start >/dev/null
fi
psql_pg() { as_pg "$PGBIN/psql" -h 127.0.0.1 -p "$PGPORT" -U postgres -d postgres -tAq "$@"; }
if [ "$(psql_pg -c "SELECT 1 FROM pg_roles WHERE rolname='parse'")" != "1" ]; then
  psql_pg -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
fi
if [ "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname='parse'")" != "1" ]; then
  psql_pg -c "CREATE DATABASE parse OWNER parse"
fi

# 4. Parse Server in the background, unless it already answers.
healthy() { curl -s "$HEALTH_URL" | grep -q '"ok"'; }
if ! healthy; then
  cd "$SERVER_DIR"
  # Console output goes to parse.log; parse-server's own log files to data/logs (not ./logs).
  mkdir -p "$SERVER_DIR/data/logs"
  PARSE_SERVER_LOGS_FOLDER="$SERVER_DIR/data/logs" setsid nohup node_modules/.bin/parse-server config.json >"$LOG" 2>&1 </dev/null &
  pid=$!
  for _ in $(seq 1 60); do
    healthy && break
    if ! kill -0 "$pid" 2>/dev/null; then
      echo "parse-server (pid $pid) exited; is port 1337 taken? Log tail:" >&2
      tail -n 30 "$LOG" >&2
      exit 1
    fi
    sleep 1
  done
  if ! healthy; then
    echo "parse-server did not answer $HEALTH_URL within 60 s. Log tail:" >&2
    tail -n 30 "$LOG" >&2
    exit 1
  fi
fi

echo "Backend ready: Parse Server at http://127.0.0.1:1337/parse (PostgreSQL on 127.0.0.1:$PGPORT, data in $PGDATA_DIR)"
