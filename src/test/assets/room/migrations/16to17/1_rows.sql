-- adds the first rows
INSERT INTO t VALUES (1);

INSERT INTO t VALUES (2);
