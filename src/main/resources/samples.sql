-- Input of fenvoTia.SRAannotations: one row per tag of a sample.
CREATE TABLE IF NOT EXISTS samples (
  ID VARCHAR(255) NOT NULL,
  tag VARCHAR(255) NOT NULL,
  value TEXT
);
