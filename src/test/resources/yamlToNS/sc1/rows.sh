HOST=db.local
QUERY="select id from t where k=1"
