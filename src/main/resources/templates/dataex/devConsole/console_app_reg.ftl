<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>应用注册</title></head>
<body>
<h3>应用注册</h3>
<p>应用及其 appKey 由平台管理员登记；已有应用在 <a href="/dataex/api_catalog">接口目录</a> 中申请接口权限，
  在 <a href="/dataex/store">API商店</a> 订购商品。</p>
</body></html>
