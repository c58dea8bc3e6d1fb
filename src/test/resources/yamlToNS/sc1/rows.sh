HOST=db.local
QUERY="select id from t"
