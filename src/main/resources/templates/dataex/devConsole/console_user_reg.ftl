<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>用户注册</title></head>
<body>
<h3>用户注册</h3>
<#include "user_form.ftl">
</body></html>
