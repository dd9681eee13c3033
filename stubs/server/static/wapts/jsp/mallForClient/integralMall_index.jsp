<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>积分商城</title></head>
<body><h3>积分商城</h3><p>积分商城页面占位。</p></body></html>
