<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>邮箱注册</title></head>
<body><h3>邮箱注册</h3><p>邮箱注册页面占位。</p></body></html>
