<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>礼品详情</title></head>
<body><h3>礼品详情</h3><p>礼品详情页面占位。</p></body></html>
