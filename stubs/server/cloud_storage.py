# Stand-in for the app's cloud storage (the real app uploaded to Tencent COS): the image and
# video buckets served over plain http by server.py's http port.
#
# upload.CloudManager sends each file with one HTTP PUT to
#     <bucketUrl>/<remote dir>/<32 hex digits><.ext>
# where bucketUrl is what /qcloud/sign answered (account.py: http://img.recruitapp.example or
# http://video.recruitapp.example, also the app's defaults Constant.IMAGE_HOST / VEDIO_HOST)
# and the remote dir is ClouldUtils.getPicPath() "user_pic/" or getIntroVideoPath() "user_video/".
# The body is kept in memory (core.store.files, emptied by /_stub/reset) under host + path and
# GET on the same URL serves it back (server.py's file fallback) with a content type from the
# extension. An image put on the image host is also served by the thumbnail host
# (Constant.THUMB_IMAGE_HOST, what ClouldUtils.getThumbnailUrl gives): same path, same bytes.
# Answer of a PUT: 200 {"url": <the URL>, "size": <bytes>}; 400 for an empty body.
#
# Test calls: GET /_stub/files -> {"files": [{"url", "type", "size"}, ...]} (every stored file).
import mimetypes

from core import control, raw, store

IMAGE_HOST = 'img.recruitapp.example'
THUMB_HOST = 'thumb.img.recruitapp.example'
PREFIXES = ('/user_pic/', '/user_avatar/', '/user_video/')


def content_type(path, sent):
    guessed = mimetypes.guess_type(path)[0]
    if guessed:
        return guessed
    if sent and not sent.lower().startswith('application/x-www-form-urlencoded'):
        return sent.split(';')[0].strip()
    return 'application/octet-stream'


def put(req):
    if not req.raw:
        return 400, 'application/json; charset=utf-8', b'{"error":"empty body"}'
    host = req.host or None
    ctype = content_type(req.path, req.content_type)
    store.put_file(req.path, req.raw, ctype, host=host)
    if host == IMAGE_HOST:
        store.put_file(req.path, req.raw, ctype, host=THUMB_HOST)
    return {'url': 'http://%s%s' % (req.host or 'localhost', req.path), 'size': len(req.raw)}


for _p in PREFIXES:
    raw(_p, methods=('PUT',))(put)


@control('/_stub/files')
def files(req):
    out = []
    for (host, path), (ctype, data) in sorted(store.files.items(), key=lambda kv: (str(kv[0][0]), kv[0][1])):
        out.append({'url': 'http://%s%s' % (host or '*', path), 'type': ctype, 'size': len(data)})
    return {'files': out}
