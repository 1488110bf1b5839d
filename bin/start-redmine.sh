#!/bin/bash
# Starts the Redmine server (Debian's package `redmine`) for the "Redmine (REST)" bug-tracking and
# requirement connectors: installs it if missing (its own database `redmine_default` on the local
# MariaDB, made by the package), serves it on 127.0.0.1:${REDMINE_PORT:-8230} with WEBrick, turns
# its REST API on and makes the API user `xstudio` / `xstudio123` and the project `demo` with one issue;
# anonymous access is off, so a wrong password is refused.
# Stop it with: kill $(cat /tmp/redmine-$PORT.pid)
PORT=${REDMINE_PORT:-8230}
if ! dpkg -s redmine >/dev/null 2>&1; then
    echo "redmine redmine/dbconfig-install boolean true" | debconf-set-selections
    DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends redmine redmine-mysql ruby-webrick || exit 1
fi
cd /usr/share/redmine || exit 1
# the package's Gemfile names no web server: WEBrick is taken in by the local Gemfile
grep -q webrick Gemfile.local 2>/dev/null || echo "gem 'webrick'" >> Gemfile.local
export RAILS_ENV=production X_DEBIAN_SITEID=default
bin/rails runner '
Setting.rest_api_enabled = "1"
Setting.login_required = "1"
u = User.find_by_login("xstudio") || User.new(:firstname => "XStudio", :lastname => "Tester", :mail => "xstudio@example.org")
u.login = "xstudio"
u.password = u.password_confirmation = "xstudio123"
u.admin = true
u.must_change_passwd = false
u.status = User::STATUS_ACTIVE
u.save!
p = Project.find_by_identifier("demo") || Project.new(:name => "Demo", :identifier => "demo")
p.is_public = true
p.trackers = Tracker.all
p.enabled_module_names = ["issue_tracking"]
p.save!
if p.issues.empty?
  Issue.create!(:project => p, :tracker => p.trackers.first, :author => u, :subject => "Login page is slow", :description => "Seeded by start-redmine.sh", :priority => IssuePriority.default || IssuePriority.first)
end
puts "Redmine: user xstudio, project demo (id #{p.id}), REST API on"
' || exit 1
setsid bin/rails server -u webrick -e production -p $PORT -b 127.0.0.1 > /tmp/redmine-$PORT.log 2>&1 &
echo $! > /tmp/redmine-$PORT.pid
for i in $(seq 1 60); do
    curl -s -o /dev/null http://127.0.0.1:$PORT/ && { echo "Redmine on http://127.0.0.1:$PORT (log /tmp/redmine-$PORT.log)"; exit 0; }
    sleep 1
done
echo "Redmine didn't answer on port $PORT: see /tmp/redmine-$PORT.log"; exit 1
