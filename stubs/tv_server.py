#!/usr/bin/env python3
"""Stand-in for the app's two servers, which can't be had here: the config host (base_url_conf)
and the schedule host (the config's tv_program_path), both on 127.0.0.1:18080.

GET /velrovia_tv_conf.json      the config in tv_conf.json
GET /cur_shows                  for each channel in tv_schedule.json, the show airing now
GET /get_all_show_by_id?id=ID   that channel's shows on each day of the current week

tv_schedule.json holds each channel's daily programme, a start time and a name for each show; a
show ends where the next begins, the last where the first begins the next day. Times are Moscow's.
"""
import json
import os
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MOSCOW = timezone(timedelta(hours=3))  # Moscow keeps UTC+3 all year
DAYS = ["понедельник", "вторник", "среда", "четверг", "пятница", "суббота", "воскресенье"]
FORMAT = "%Y%m%d%H%M"


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


def shows_on(programme, day):
    """The programme laid on a date: (start, end, name) for each show starting that day."""
    starts = [day.replace(hour=int(t[:2]), minute=int(t[3:]), second=0, microsecond=0) for t, _ in programme]
    ends = starts[1:] + [starts[0] + timedelta(days=1)]
    return [(start, end, name) for start, end, (_, name) in zip(starts, ends, programme)]


def as_json(start, end, name, channel_id, now):
    progress = (now - start) / (end - start) * 100
    return {
        "nameChannel": channel_id,
        "nameShow": name,
        "startTime": start.strftime(FORMAT),
        "endTime": end.strftime(FORMAT),
        "description": "",
        "dayOfWeek": DAYS[start.weekday()],
        "progress": max(0, min(100, int(progress))),
    }


def current_shows(now):
    result = []
    for channel_id, programme in load("tv_schedule.json").items():
        for day in (now - timedelta(days=1), now):
            for start, end, name in shows_on(programme, day):
                if start <= now < end:
                    result.append(as_json(start, end, name, channel_id, now))
    return result


def week(channel_id, now):
    programme = load("tv_schedule.json").get(channel_id)
    if programme is None:
        return None
    monday = now - timedelta(days=now.weekday())
    return {DAYS[i]: [as_json(start, end, name, channel_id, now)
                      for start, end, name in shows_on(programme, monday + timedelta(days=i))]
            for i in range(7)}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        now = datetime.now(MOSCOW)
        body = None
        if url.path == "/velrovia_tv_conf.json":
            body = load("tv_conf.json")
        elif url.path == "/cur_shows":
            body = current_shows(now)
        elif url.path == "/get_all_show_by_id":
            body = week(parse_qs(url.query).get("id", [""])[0], now)
        if body is None:
            self.send_error(404)
            return
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    print("serving on http://127.0.0.1:18080/")
    ThreadingHTTPServer(("127.0.0.1", 18080), Handler).serve_forever()
